package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.RestoreContext;

import java.awt.Dialog;

/**
 * Shows a running delete of a backup set's decrypted data: each item as the job deletes it, and the count so far.
 */
public class JDecryptDeleteBSetProgressDialog extends JDeleteProgressDialog
{
	public JDecryptDeleteBSetProgressDialog(Dialog owner, RestoreContext context)
	{
		super(owner);
		if (context != null)
			context.addListener(new DecryptDeleteBSetEventHandler(this));
	}
}
