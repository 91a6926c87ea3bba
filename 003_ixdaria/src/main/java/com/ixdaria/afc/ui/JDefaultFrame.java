package com.ixdaria.afc.ui;

import com.ixdaria.obc.ui.EventBus;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Base of the application frames: Escape and the close button go to handleClose, Enter to
 * handleEnter, a language change (second event of the application event hub) to localize, and
 * the frame cannot be made smaller than minimumSize.
 */
public class JDefaultFrame extends JFrame
{
	/**
	 * Smallest size of the frame; subclasses raise it.
	 */
	protected Dimension minimumSize = new Dimension(100, 100);

	private boolean placed = false;

	public JDefaultFrame()
	{
		super();
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new FrameWindowListener(this));
		addKeyListener(new FrameKeyListener(this));
		EventBus.event.addListener(new FrameActionHandler(this));
	}

	public void setVisible(boolean b)
	{
		if (b && !placed)
		{
			// Sized and centred once, the first time the frame is shown.
			placed = true;
			setMinimumSize(minimumSize);
			pack();
			Dimension d = getSize();
			d.width = Math.max(d.width, minimumSize.width);
			d.height = Math.max(d.height, minimumSize.height);
			setSize(d);
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation(Math.max(0, (screen.width - d.width) / 2), Math.max(0, (screen.height - d.height) / 2));
		}
		super.setVisible(b);
	}

	protected void handleClose()
	{
		exit();
	}

	protected void handleEnter()
	{
	}

	protected void handleEvent()
	{
		localize();
	}

	/**
	 * Updates the texts for the current language.
	 */
	protected void localize()
	{
	}

	/**
	 * Lays the frame out again after parts of it were shown or hidden.
	 */
	public void refreshMainView()
	{
		getContentPane().validate();
		repaint();
	}

	public void setBusyCursor()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setDefaultCursor()
	{
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Closes the frame and ends the application.
	 */
	protected void exit()
	{
		dispose();
		System.exit(0);
	}
}
