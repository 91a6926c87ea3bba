/*
 * Passes every item event, selections and deselections alike, unchanged to the bound dialog's
 * onItemChanged.
 */
package com.ixdaria.obc.ui.window.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestoreItemChangeListener implements ItemListener
{

	private final JRestoreWizardDialog dialog;

	RestoreItemChangeListener(JRestoreWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent e)
	{
		dialog.onItemChanged(e);
	}

}
