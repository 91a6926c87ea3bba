/*
 * Hands each backup set the wizard reports as changed to the static
 * JOBMSettingDialog.applyBackupSet, together with the dialog this adapter was built for.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.window.wizard.WizardBackupSetAdapter;

class SettingDialogWizardAdapter extends WizardBackupSetAdapter
{
	private final JOBMSettingDialog dialog;

	SettingDialogWizardAdapter(JOBMSettingDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onBackupSetChanged(BackupSet backupSet)
	{
		JOBMSettingDialog.applyBackupSet(this.dialog, backupSet);
	}
}
