package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.IdentifiedBackupItem;
import com.ixdaria.obc.RestoreContext;

import java.awt.Dialog;

/**
 * Shows a running delete of restored files: each item as the job deletes it, and the count so far.
 */
public class JRestoreDeleteFileProgressDialog extends JProgressLogDialog
{
	protected int deleted = 0;

	public JRestoreDeleteFileProgressDialog(Dialog owner, RestoreContext context)
	{
		super(owner, "DELETE");
		if (context != null)
			context.addListener(new RestoreDeleteFileEventListener(this));
	}

	void updateProgress(IdentifiedBackupItem item)
	{
		deleted++;
		jItemLabel.setText(item.getFullPath());
		jCountLabel.setText(Integer.toString(deleted));
		append(item.getFullPath());
	}
}
