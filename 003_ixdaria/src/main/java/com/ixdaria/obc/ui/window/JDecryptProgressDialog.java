package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Dialog;

/**
 * Shows a running decryption: the file being decrypted, the count, the progress and the messages
 * of the job, as its restore context reports them.
 */
public class JDecryptProgressDialog extends JProgressLogDialog
{
	protected boolean done = false;

	public JDecryptProgressDialog(Dialog owner, RestoreContext context)
	{
		super(owner, "DECRYPT");
		if (context != null)
			context.addListener(new DecryptEventHandler(this));
	}

	void finished()
	{
		done = true;
		jStatusLabel.setText(ObcUiResources.resources.getMessage(errors > 0 ? "DECRYPT_COMPLETED_WITH_ERROR" : "DECRYPT_COMPLETED"));
	}

	void updateItemInfo(Object name, Object size, Object modified)
	{
		jItemLabel.setText(String.valueOf(name));
	}

	void updateProgress(int percent)
	{
		jProgressBar.setProgress(percent);
	}

	public boolean isFinished()
	{
		return done;
	}
}
