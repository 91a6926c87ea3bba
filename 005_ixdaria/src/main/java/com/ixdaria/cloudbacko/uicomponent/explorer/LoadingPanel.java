package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.ui.Messages;

import javax.swing.JLabel;

/**
 * Shows the loading text while a page of entries is loaded.
 */
public class LoadingPanel extends JLabel
{
	public void setLoaded(boolean loaded)
	{
		setText(loaded ? "" : Messages.bundle.getMessage("LOADING"));
	}
}
