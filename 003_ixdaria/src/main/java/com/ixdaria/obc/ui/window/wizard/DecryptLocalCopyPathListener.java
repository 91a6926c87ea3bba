/*
 * Clears the dialog's permission checkbox when the explorer path becomes the empty string. A
 * non-empty or null value leaves the checkbox as it was.
 */
package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.obc.ui.component.panel.explorer.ExplorerStringListenerAdapter;

class DecryptLocalCopyPathListener extends ExplorerStringListenerAdapter
{
	private final JDecryptLocalCopyWizardDialog dialog;

	DecryptLocalCopyPathListener(JDecryptLocalCopyWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onValueChanged(String value)
	{
		boolean isSelected = (!"".equals(value));
		if(!isSelected)
		{
			dialog.jPermissionCheckBox.setSelected(isSelected);
		}
	}
}
