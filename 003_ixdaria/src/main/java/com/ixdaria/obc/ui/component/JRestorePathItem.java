package com.ixdaria.obc.ui.component;

/**
 * One path of a restore list, shown with its icon (as JFilePathItem).
 */
public class JRestorePathItem extends JFilePathItem
{
	public JRestorePathItem(String path, javax.swing.Icon icon)
	{
		super(path, icon);
	}
}
