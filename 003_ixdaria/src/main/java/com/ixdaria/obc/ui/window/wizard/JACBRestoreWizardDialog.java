package com.ixdaria.obc.ui.window.wizard;

import java.awt.Frame;

/**
 * The restore wizard of the edition with one backup set: the set is not offered for choice.
 */
public class JACBRestoreWizardDialog extends JRestoreWizardDialog
{
	public JACBRestoreWizardDialog(Frame owner)
	{
		super(owner);
		jBackupSetComboBox.setEnabled(false);
	}
}
