package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.RestoreContext;

import java.awt.Dialog;

/**
 * Shows a running delete of restored files: each item as the job deletes it, and the count so far.
 */
public class JRestoreDeleteFileProgressDialog extends JDeleteProgressDialog
{
	public JRestoreDeleteFileProgressDialog(Dialog owner, RestoreContext context)
	{
		super(owner);
		if (context != null)
			context.addListener(new RestoreDeleteFileEventListener(this));
	}
}
