/*
 * Shows one path as a label with the given icon, and keeps the path string itself so getPath
 * returns it as it was passed in.
 */
package com.ixdaria.obc.ui.component;

import com.ixdaria.afc.ui.JIxdariaLabel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * One path of a list, shown with its icon.
 */
public class JFilePathItem extends JPanel
{
	protected String path;
	protected JIxdariaLabel jPathLabel = new JIxdariaLabel();

	public JFilePathItem(String path, javax.swing.Icon icon)
	{
		super(new BorderLayout());
		setOpaque(false);
		this.path = path;
		jPathLabel.setText(path);
		jPathLabel.setIcon(icon);
		add(jPathLabel, BorderLayout.CENTER);
	}

	public String getPath()
	{
		return path;
	}
}
