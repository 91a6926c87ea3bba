/*
 * Passes every item event, selections and deselections alike, straight to the bound dialog's
 * onItemStateChanged.
 */
package com.ixdaria.obc.ui.window.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestoreItemStateListener implements ItemListener
{

	private final JRestoreWizardDialog dialog;

	RestoreItemStateListener(JRestoreWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent e)
	{
		dialog.onItemStateChanged(e);
	}
}
