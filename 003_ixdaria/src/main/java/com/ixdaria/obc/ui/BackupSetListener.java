package com.ixdaria.obc.ui;

import com.ixdaria.obc.BackupSet;

/**
 * Listener with a label and a type, receiving a selected backup set.<br>
 * <br>
 */
public interface BackupSetListener
{

	public abstract String getLabel();

	public abstract int getSelectedType();

	/**
	 * Listeners receive the chosen backup set through this call.
	 */
	public void onSetSelected(final BackupSet bSet);

} // BackupSetListener
