/*
 * Reacts only to selections: it unwraps the first selected object and, when that wraps a
 * BackupSet, hands the set to the dialog's static selectBackupSet.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.SelectableItemWrapper;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackupOptionsSelectionListener implements ItemListener
{
	private final JBackupOptionsDialog dialog;

	BackupOptionsSelectionListener(JBackupOptionsDialog dialog)
	{
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent iEvent)
	{
		BackupSet bset;
		Object[] objects;
		Object obj;

		// Deselect events are dropped, so only the newly chosen entry reaches selectBackupSet.
		if ( ItemEvent.SELECTED != iEvent.getStateChange() )
		{
			return;
		}

		objects = iEvent.getItemSelectable().getSelectedObjects();

		// An empty selection, or an entry that is not a SelectableItemWrapper, leaves the dialog
		// unchanged.
		if ( objects.length <= 0 || !(objects[0] instanceof SelectableItemWrapper) )
		{
			return;
		}

		obj = ((SelectableItemWrapper) objects[0]).getItem();
		if ( !(obj instanceof BackupSet) )
		{
			return;
		}

		bset = (BackupSet) obj;
		JBackupOptionsDialog.selectBackupSet(dialog, bset);
	}
}
