package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.IdentifiedBackupItem;
import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Dialog;

/**
 * Shows a running delete of a backup set's decrypted data: each item as the job deletes it, and the count so far.
 */
public class JDecryptDeleteBSetProgressDialog extends JProgressLogDialog
{
	protected int deleted = 0;

	public JDecryptDeleteBSetProgressDialog(Dialog owner, RestoreContext context)
	{
		super(owner, "DELETE");
		if (context != null)
			context.addListener(new DecryptDeleteBSetEventHandler(this));
	}

	void updateItem(IdentifiedBackupItem item)
	{
		deleted++;
		jItemLabel.setText(item.getFullPath());
		jCountLabel.setText(Integer.toString(deleted));
		append(item.getFullPath());
	}

	void finished()
	{
		jStatusLabel.setText(ObcUiResources.resources.getMessage("DELETE_COMPLETED"));
	}
}
