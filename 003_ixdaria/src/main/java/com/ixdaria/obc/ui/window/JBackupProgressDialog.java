/*
 * Runs the backup of one set in a progress window while an ElapsedTimeThread times it.
 * showProgress builds the window for a Dialog or Frame owner, starts the clock and then the
 * backup, and shows the window. The clock is stopped when the backup fails to start, when it
 * finishes, or on Cancel once it is done.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ActionHandler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Progress of the backup of one set picked in the backup options dialog, timed by its own clock
 * thread.
 */
public class JBackupProgressDialog extends JMultitaskBackupProgressDialog
{
	protected ElapsedTimeThread clock = null;

	public JBackupProgressDialog(Frame owner, BackupSet set)
	{
		super(owner, set);
	}

	public JBackupProgressDialog(Dialog owner, BackupSet set)
	{
		super(owner, set);
	}

	public static void showProgress(Window owner, BackupSet set, String backupType, String listType) throws Exception
	{
		// Any owner that is not a Dialog is cast to Frame.
		JBackupProgressDialog dlg = (owner instanceof Dialog ? new JBackupProgressDialog((Dialog) owner, set) : new JBackupProgressDialog((Frame) owner, set));
		dlg.start(backupType, listType);
		dlg.setVisible(true);
	}

	public void start(String backupType, String listType) throws Exception
	{
		clock = new ElapsedTimeThread(this);
		// As a daemon thread, the clock does not keep the JVM running.
		clock.setDaemon(true);
		clock.start();
		try
		{
			ActionHandler.startBackup2(this, backupSet, event, backupType, listType);
		}
		catch (Exception e)
		{
			// Stops the clock before rethrowing, so it does not keep counting for a backup that
			// never started.
			clock.requestStop();
			throw e;
		}
	}

	void finished()
	{
		super.finished();
		clock.requestStop();
	}

	protected void onCancel()
	{
		if (done && clock != null)
			clock.requestStop();
		super.onCancel();
	}
}
