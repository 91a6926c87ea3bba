package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.File;

/**
 * This class controls the sequence of calling methods of <code>MySqlBackup</code> for
 * MySql backup only.
 * 
 */
public class MySqlBackupLogic extends PrimaryTask
{

	/** Helper obj to do mysql backup*/
	private MySqlBackup mySqlHelper;

	/**
	 * Constructor - instantiates a <code>MySqlBackupLogic</code> object.
	 * 
	 * @param ac
	 *            The <code>AppConfig</code> to use
	 * @param set
	 *            The <code>BackupSet</code> to use
	 * @param startTime
	 *            The start time (also as the backup label) for the transaction
	 * @param dest
	 *            The final destination under the backup directory
	 * @param event
	 *            The <code>BackupSetEvent</code>
	 */
	public MySqlBackupLogic(AppConfig ac, BackupSet set, String startTime, String dest,
			BackupSetEvent event)
	{

		super(ac, set, startTime, dest, event);

		// MySqlBackup takes the port first and the host from the set itself.
		String port = set.getPort();
		String user = set.getUser();
		String password = set.getPassword();
		// The helper dumps into tempDir and uses this.startTime as the superclass set it.
		mySqlHelper = new MySqlBackup(port, user, password, tempDir.getAbsolutePath(), this.startTime, set, event, ac);

	}

	protected void backupData()
	{

		// If the task was already interrupted, nothing is backed up.
		if (interrupted)
		{
			return;
		}
		
		try
		{				
			mySqlHelper.backup();
		}
		catch (Exception ex)
		{
			// The failure is logged locally and to the server, and is not rethrown.
			backupSetEvent.fireLogErrorEvent(ex.getMessage());
			backupSetEvent.fireLogLocalErrorEvent(ex.getMessage());
		}

	}

	/**
	 * Sends the MySQL end RPC, logs the "BS_STILL_RUNNING" label as a warning, clears the status
	 * directory and fires completion as "warn".
	 */
	protected void endBackup(String status)
	{

		// set up the RPC
		ServerInfo userConfig = context.getUserConfig();
		String host = userConfig.getHost();
		String port = userConfig.getPort();
		String label = "BS_STILL_RUNNING";
		String backupSetName = backupSet.getBackupSetName();
		EndBackup rpc = null;
		try
		{
			rpc = new EndBackup.MySQL(host, port, backupSetName, this.timestamp, this.options
					.getEndOptions(), label, this.context);
			rpc.log(backupSetEvent);

			// Runs only if the RPC succeeded; otherwise the last run time and the privilege are
			// left unchanged.
			backupSet.setLastRunTime(System.currentTimeMillis());
			releaseBackupPrivilege(context);
		}
		catch (Exception ex)
		{
			backupSetEvent.fireLogErrorEvent(ex.getMessage());
		}

		// just fire the cancellation event
		backupSetEvent.fireLogEndLocalEvent(label);
		logWarning(obcRes.getMessage(label));

		File errorLog = new File(statusDir, "error");
		File warningLog = new File(statusDir, "warning");

		// Either log file causes the whole status directory to be removed.
		if (warningLog.exists())
		{
			warningLog.delete();
			if(statusDir.exists())
				FileUtil.removeDir(statusDir);
		}

		if (errorLog.exists())
		{
			errorLog.delete();
			if(statusDir.exists())
				FileUtil.removeDir(statusDir);
		}

		backupSetEvent.fireCompletedEvent("warn");
	}

	protected boolean isReady()
	{
		// We have to be run from the obm to run the mySQl backup
		boolean status = (context.isObm() && context.getBackupSetList().hasMySql());
		return status;
	}
	
}
