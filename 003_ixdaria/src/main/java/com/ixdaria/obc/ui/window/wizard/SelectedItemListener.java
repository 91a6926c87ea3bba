/*
 * Reacts only to items becoming selected, asking the restore wizard dialog to select that item
 * with a true flag; deselection events are dropped.
 */
package com.ixdaria.obc.ui.window.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectedItemListener implements ItemListener
{
	private final JRestoreWizardDialog dialog;
	
	SelectedItemListener(JRestoreWizardDialog dialog)
	{
		super();
		this.dialog = dialog;
	}
	
	public void itemStateChanged(ItemEvent e)
    {
    	if (e.getStateChange() == ItemEvent.SELECTED)
		{
    		dialog.selectItem(e.getItem(), true);
		}
    }
}
