package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.jcom.JComFlashPlayer;
import com.ixdaria.afc.ui.Marquee;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The advert area of the main frame: an image (or, on Windows, Flash) advert above a scrolling
 * text. Its refresher thread fetches the adverts from the backup server; a click opens the
 * advert's link.
 */
public class JAdPanel extends JPanel
{
	JComFlashPlayer flashPlayer = new JComFlashPlayer();
	boolean flashStarted = false;
	String clickUrl = "";

	JPanel jImageAdPanel = new JPanel(new BorderLayout());
	JPanel jSwfImageAdPanel = new JPanel(new BorderLayout());
	JLabel jGifImageAdLabel = new JLabel();
	Marquee jMarqueePanel = new Marquee();

	private AdRefreshThread refresher = null;

	public JAdPanel()
	{
		super(new BorderLayout(0, 2));
		setOpaque(false);
		jImageAdPanel.setOpaque(false);
		jSwfImageAdPanel.setOpaque(false);
		jSwfImageAdPanel.setPreferredSize(new Dimension(468, 60));
		jSwfImageAdPanel.add(flashPlayer, BorderLayout.CENTER);
		jSwfImageAdPanel.setVisible(false);
		jGifImageAdLabel.setHorizontalAlignment(SwingConstants.CENTER);
		jImageAdPanel.add(jSwfImageAdPanel, BorderLayout.NORTH);
		jImageAdPanel.add(jGifImageAdLabel, BorderLayout.CENTER);
		jImageAdPanel.setVisible(false);
		jMarqueePanel.setVisible(false);
		add(jImageAdPanel, BorderLayout.CENTER);
		add(jMarqueePanel, BorderLayout.SOUTH);
		jGifImageAdLabel.addMouseListener(new AdClickAdapter(this));
		jMarqueePanel.addMouseListener(new AdMouseAdapter(this));
	}

	/**
	 * Starts fetching adverts, once.
	 */
	public synchronized void start()
	{
		if (refresher != null)
			return;
		refresher = new AdRefreshThread(this);
		refresher.setDaemon(true);
		refresher.start();
	}

	/**
	 * Stops fetching adverts and the scrolling text.
	 */
	public synchronized void cleanUp()
	{
		if (refresher != null)
		{
			refresher.shutdown();
			refresher = null;
		}
		jMarqueePanel.stop();
	}

	/**
	 * Opens the link of the advert in the browser; an empty link does nothing.
	 */
	static void openAdLink(JAdPanel panel, String link)
	{
		if (link == null || "".equals(link.trim()))
			return;
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(link.trim()));
		}
		catch (Exception e)
		{
			// a link that cannot be opened is ignored
		}
	}
}
