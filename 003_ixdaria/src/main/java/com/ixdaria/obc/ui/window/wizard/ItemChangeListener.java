/*
 * Passes every item state change, whether selected or deselected, to the restore wizard dialog's
 * static handler together with the dialog it was built for.
 */
package com.ixdaria.obc.ui.window.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener
{
	private final JRestoreWizardDialog dialog;

	ItemChangeListener(JRestoreWizardDialog dialog)
	{
		super();
		this.dialog = dialog;
	}
	
	public void itemStateChanged(ItemEvent evt)
	{
		JRestoreWizardDialog.handleItemStateChange(dialog, evt);
	}
}
