/*
 * Passes editor notifications to the encryption dialog's static hooks: content changes go to
 * changed, and enable toggles go to enabledChanged with the new state.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.ui.component.panel.editor.EditorAdapter;

class EncryptionDialogEditorListener extends EditorAdapter
{
	private final JEncryptionDialog dialog;

	EncryptionDialogEditorListener(JEncryptionDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onChanged()
	{
		JEncryptionDialog.changed(dialog);
	}

	public void onEnabledChanged(boolean enabled)
	{
		JEncryptionDialog.enabledChanged(dialog, enabled);
	}
}
