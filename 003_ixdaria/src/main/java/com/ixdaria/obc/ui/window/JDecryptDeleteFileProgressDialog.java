package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.IdentifiedBackupItem;
import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Dialog;

/**
 * Shows a running delete of decrypted files: each item as the job deletes it, and the count so far.
 */
public class JDecryptDeleteFileProgressDialog extends JProgressLogDialog
{
	protected int deleted = 0;

	public JDecryptDeleteFileProgressDialog(Dialog owner, RestoreContext context)
	{
		super(owner, "DELETE");
		if (context != null)
			context.addListener(new DecryptDeleteFileEventHandler(this));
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
