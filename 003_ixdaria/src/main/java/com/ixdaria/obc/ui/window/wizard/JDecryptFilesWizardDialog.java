package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Frame;

/**
 * Decrypts files downloaded from the backup server: their folder, the path to decrypt, the
 * encrypting key and the folder to decrypt to. Decrypt is offered once a source is typed.
 */
public class JDecryptFilesWizardDialog extends JDecryptLocalCopyWizardDialog
{
	public JDecryptFilesWizardDialog(Frame owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("DECRYPT_FILES_WIZARD"));
		jSourceTextField.getDocument().addDocumentListener(new DecryptFilesDocumentListener(this));
	}

	static void handleTextInserted(JDecryptFilesWizardDialog dialog)
	{
		dialog.jOKButton.setEnabled(!"".equals(dialog.jSourceTextField.getText().trim()));
	}
}
