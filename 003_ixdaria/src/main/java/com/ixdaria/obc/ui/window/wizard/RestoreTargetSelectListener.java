/*
 * Passes only newly selected items to the dialog's onTargetSelected, together with a true flag.
 * Deselection events are ignored.
 */
package com.ixdaria.obc.ui.window.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestoreTargetSelectListener implements ItemListener
{

	private final JRestoreWizardDialog dialog;

	RestoreTargetSelectListener(JRestoreWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent item)
	{
		if(item.getStateChange() == ItemEvent.SELECTED)
		{
			dialog.onTargetSelected(item.getItem(), true);
		}
	}

}
