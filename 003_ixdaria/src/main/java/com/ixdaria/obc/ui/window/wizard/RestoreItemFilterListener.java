/*
 * Routes every item event, selected or deselected, to the static
 * JRestoreWizardDialog.onFilterItemChanged, together with the bound dialog.
 */
package com.ixdaria.obc.ui.window.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestoreItemFilterListener implements ItemListener
{

	private final JRestoreWizardDialog dialog;

	RestoreItemFilterListener(JRestoreWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent e)
	{
		JRestoreWizardDialog.onFilterItemChanged(dialog, e);
	}

}
