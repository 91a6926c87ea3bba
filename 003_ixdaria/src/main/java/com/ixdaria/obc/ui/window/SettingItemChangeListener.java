package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSkipResult;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SettingItemChangeListener implements ItemListener
{
	private final JOBMSettingDialog dialog;

	SettingItemChangeListener(JOBMSettingDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		// While the dialog has item listening switched off, every event is dropped.
		if (!this.dialog.itemListenerEnabled)
		{
			return;
		}

		// Only the first selected object is used, and only if it is a
		// BackupSkipResult. A selection of any other type changes nothing.
		if (ItemEvent.SELECTED == event.getStateChange())
		{
			Object[] objs = event.getItemSelectable().getSelectedObjects();

			if (objs.length > 0 && objs[0] instanceof BackupSkipResult)
			{
				BackupSkipResult item = (BackupSkipResult) objs[0];

				this.dialog.updateSelection(item.getValue());

				return;
			}
		}
		else if (this.dialog.selection.isEmpty())
		{
			// For any other state change, an empty string is passed only when the dialog's
			// selection is already empty.
			this.dialog.updateSelection("");
		}
	}
}
