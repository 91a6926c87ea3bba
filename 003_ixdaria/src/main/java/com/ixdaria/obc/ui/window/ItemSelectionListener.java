package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSkipResult;

import java.util.EventListener;

/**
 * Extends EventListener so it can be registered through ListenerDispatcher.addListener, whose fire
 * methods call these two methods.
 */
public interface ItemSelectionListener extends EventListener
{
	/**
	 * Called when an item has been selected.
	 *
	 * @param result Reference to the element selected.
	 */
	public abstract void onItemSelected(BackupSkipResult result);

	/**
	 * Called when an item has been deselected.
	 *
	 * @param result Reference to the element deselected.
	 */
	public abstract void onItemDeselected(BackupSkipResult result);
}
