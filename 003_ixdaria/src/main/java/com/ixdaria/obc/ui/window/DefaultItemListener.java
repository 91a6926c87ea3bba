/*
 * Gives both ItemSelectionListener callbacks empty bodies, so a subclass overrides only the
 * selection or deselection event it needs. The class is abstract, so it must be subclassed before
 * use.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSkipResult;

public abstract class DefaultItemListener implements ItemSelectionListener
{
	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixdaria.obc.ui.window.ItemSelectionListener#onItemSelected(com.ixdaria.obc.BackupSkipResult)
	 */
	public void onItemSelected(BackupSkipResult result)
	{
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixdaria.obc.ui.window.ItemSelectionListener#onItemDeselected(com.ixdaria.obc.BackupSkipResult)
	 */
	public void onItemDeselected(BackupSkipResult result)
	{
	}
}
