package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.IdentifiedBackupItem;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Dialog;

/**
 * Shows a running delete: each item as the job deletes it, and the count so far.
 */
public abstract class JDeleteProgressDialog extends JProgressLogDialog
{
	protected int deleted = 0;

	protected JDeleteProgressDialog(Dialog owner)
	{
		super(owner, "DELETE");
	}

	void updateProgress(IdentifiedBackupItem item)
	{
		deleted++;
		jItemLabel.setText(item.getFullPath());
		jCountLabel.setText(Integer.toString(deleted));
		append(item.getFullPath());
	}

	void updateItem(IdentifiedBackupItem item)
	{
		updateProgress(item);
	}

	void finished()
	{
		jStatusLabel.setText(ObcUiResources.resources.getMessage("DELETE_COMPLETED"));
	}
}
