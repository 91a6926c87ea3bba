/*
 * Shows one centered, borderless startup window with an animated message, and closes it on
 * request.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The window shown while the client starts and connects: the product image with a "connecting"
 * message that grows dots until the splash is closed.
 */
public class JSplashScreen extends JWindow
{
	/**
	 * This is the single open splash, guarded by the class lock in showSplash() and closeSplash();
	 * null means none is showing.
	 */
	private static JSplashScreen splash = null;

	JLabel jImageLabel = new JLabel();
	JLabel jMsgLabel = new JLabel(" ");
	JPanel jBasePanel = new JPanel(new BorderLayout(0, 4));
	SplashMessageAnimator animator = new SplashMessageAnimator(this);

	JSplashScreen()
	{
		super();
		jImageLabel.setIcon(EventBus.getAboutImage());
		jImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		jMsgLabel.setHorizontalAlignment(SwingConstants.LEFT);
		jBasePanel.setBackground(Color.white);
		jBasePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ColorUtil.parseColor("227EBF")),
			BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		jBasePanel.add(jImageLabel, BorderLayout.CENTER);
		jBasePanel.add(jMsgLabel, BorderLayout.SOUTH);
		getContentPane().add(jBasePanel);
		pack();
		Dimension d = getSize();
		// The packed size is raised to at least 360 by 120. On a 1920 by 1080 screen, a 360 by 120
		// window is placed at (780, 480).
		d.width = Math.max(d.width, 360);
		d.height = Math.max(d.height, 120);
		setSize(d);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screen.width - d.width) / 2, (screen.height - d.height) / 2);
	}

	/**
	 * Shows the splash once; later calls while it is open do nothing.
	 */
	public static synchronized void showSplash()
	{
		if (splash != null)
			return;
		splash = new JSplashScreen();
		splash.setVisible(true);
		// The animator is made a daemon before it starts, so it cannot keep the JVM alive.
		splash.animator.setDaemon(true);
		splash.animator.startAnimation();
	}

	public static synchronized void closeSplash()
	{
		if (splash == null)
			return;
		splash.animator.stopAnimation();
		splash.setVisible(false);
		splash.dispose();
		// Clearing the field lets a later showSplash() open a new splash.
		splash = null;
	}
}
