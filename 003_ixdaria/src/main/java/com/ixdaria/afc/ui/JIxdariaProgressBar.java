package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JProgressBar;

/**
 * Progress bar painted with gradients by ProgressBarUI, with its percentage as text.
 */
public class JIxdariaProgressBar extends JProgressBar
{
	int barHeight = 16;
	Color textColor = Color.black;
	Color barTextColor = Color.white;
	Color borderColor = ColorUtil.parseColor("8E8F8F");

	public JIxdariaProgressBar()
	{
		super(0, 100);
		setUI(new ProgressBarUI(this));
		setBorder(new ProgressBarBorder(this, 1, 1, 1, 1));
		setStringPainted(true);
		setPreferredSize(new Dimension(200, barHeight));
	}

	/**
	 * Shows a percentage, 0 to 100.
	 */
	public void setProgress(int percent)
	{
		setValue(Math.max(0, Math.min(100, percent)));
	}

	public void updateUI()
	{
		// keeps the own delegate when the look and feel changes
	}
}
