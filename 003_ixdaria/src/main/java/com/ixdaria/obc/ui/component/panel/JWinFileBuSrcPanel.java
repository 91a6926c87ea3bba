package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.BackupSet;

/**
 * The files and folders a file backup set backs up, on Windows.
 */
public class JWinFileBuSrcPanel extends JMacFileBuSrcPanel
{
	public JWinFileBuSrcPanel(BackupSet set)
	{
		super(set);
	}

	void onValueSelected(Object value)
	{
		updateSelection(value);
	}
}
