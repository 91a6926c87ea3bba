/*
 * BackupSetListener whose callback does nothing. Subclasses override onBackupSetChanged as needed.
 */
package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.obc.BackupSet;

public abstract class WizardBackupSetAdapter implements BackupSetListener
{
	public WizardBackupSetAdapter()
	{
	}

	public void onBackupSetChanged(BackupSet option)
	{
	}
}
