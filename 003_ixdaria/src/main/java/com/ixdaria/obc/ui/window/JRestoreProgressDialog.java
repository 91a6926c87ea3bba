package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Dialog;

/**
 * Shows a running restore: the item being restored, the count, the bytes, the progress and the
 * messages of the job, as its restore context reports them.
 */
public class JRestoreProgressDialog extends JProgressLogDialog
{
	protected boolean started = false;

	public JRestoreProgressDialog(Dialog owner, RestoreContext context)
	{
		super(owner, "RESTORE");
		if (context != null)
			context.addListener(new RestoreProgressListener(this));
	}

	void restoreStarted()
	{
		started = true;
		jStatusLabel.setText(ObcUiResources.resources.getMessage("RESTORE_IN_PROGRESS"));
	}

	void showLogStatus(String type)
	{
		notifyMessage(type);
	}

	void updateItemInfo(Object action, Object path, Object detail)
	{
		jItemLabel.setText(String.valueOf(path));
	}

	void setProgress(int percent)
	{
		jProgressBar.setProgress(percent);
	}

	public String getLogText()
	{
		return jLogArea.getText();
	}
}
