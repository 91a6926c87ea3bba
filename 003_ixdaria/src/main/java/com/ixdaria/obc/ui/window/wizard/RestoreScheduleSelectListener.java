/*
 * Passes only newly selected items to the dialog's onScheduleSelected, together with a true flag.
 * Deselection events are ignored.
 */
package com.ixdaria.obc.ui.window.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestoreScheduleSelectListener implements ItemListener
{
	private final JRestoreWizardDialog dialog;

	RestoreScheduleSelectListener(JRestoreWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent item)
	{
		if(item.getStateChange() == ItemEvent.SELECTED)
		{
			dialog.onScheduleSelected(item.getItem(), true);
		}
	}
}
