/*
 * Tells the restore wizard dialog when a list selection has changed.
 */
package com.ixdaria.obc.ui.window.wizard;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener 
{
	private final JRestoreWizardDialog dialog;
	
	SelectionChangeListener(JRestoreWizardDialog dialog)
	{
		super();
		this.dialog = dialog;
	}
	
	public void valueChanged(ListSelectionEvent evt)
	{
		// Events fired mid-adjustment, such as during a drag, are skipped, so the dialog is told
		// once per finished change.
		if (!evt.getValueIsAdjusting())
        {
        	dialog.onSelectionChanged();
        }
	}
}
