package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class controls the sequence of calling methods of <code>OracleDBBackupEngine</code> for
 * Oracle backup only.
 */
public class OracleDbBackupLogic
	extends PrimaryTask
{

	/** Helper obj to do oracle backup */
	private OracleDBBackupEngine oracleHelper;

	/**
	 * Constructor - instantiates a <code>OracleDbBackupLogic</code> object.
	 *
	 * @param ac        The <code>AppConfig</code> to use
	 * @param set       The <code>BackupSet</code> to use
	 * @param startTime The start time (also as the backup label) for the transaction
	 * @param dest      The final destination under the backup directory
	 * @param event     The <code>BackupSetEvent</code>
	 * @throws IOException
	 * @throws SQLException
	 */
	public OracleDbBackupLogic(AppConfig ac, BackupSet set, String startTime,
		String dest, BackupSetEvent event)
		throws IOException, SQLException
	{
		super(ac, set, startTime, dest, event);

		String userId = set.getUser();
		String password = set.getPassword();
		String host = set.getOracleHost();
		String sid = set.getSid();
		String connectId = set.getConnectId();

		String backupDir = tempDir.getAbsolutePath();

		oracleHelper = new OracleDBBackupEngine(ac, host, set.getPort(), sid, userId, password,
			backupDir, this.startTime);
	}

	/**
	 * Perform Oracle backup
	 */
	protected void backupData()
	{
		// The same count drives archived log deletion; a negative value skips deletion.
		int archivedLogRetention = backupSet.getRetentionCount();
		try
		{
			try
			{
				// Only "DATABASE" and "LOG" do work; for any other type the helper is simply
				// closed.
				if ("DATABASE".equals(backupType))
				{
					// the list of items to back up
					ArrayList list = oracleHelper.writeInitFile();
					
					// Find leftover (old style) top-level selections not represented by any item in the new format.
					ArrayList notFound = new ArrayList();
					// Starts from every selected name. The names matched by an item are removed
					// below, leaving the old-style selections.
					notFound.addAll(backupSet.getSelectedNames());
					
					Iterator iter = list.iterator();
					while(iter.hasNext())
					{
						OracleBackupItem obi = (OracleBackupItem) iter.next();
						String backupDirPath = obi.getFullPath(OracleDBBackupEngine.backupSPFile());
						// Items neither fully nor partly selected are dropped through the
						// iterator, which avoids a ConcurrentModificationException.
						if(!backupSet.isSelected(backupDirPath) && !backupSet.isPartiallySelected(backupDirPath))
						{
							iter.remove();
						} else {
							notFound.remove(backupDirPath);
						}
					}
					
					// Include the leftover selections as well.
					oracleHelper.backupDatabase(backupSetEvent, list, archivedLogRetention, notFound);
					
					//delete the archived logs no matter it is selected or not
					deleteArchivedLogs(archivedLogRetention);					
				}
				else if ("LOG".equals(backupType))
				{
					oracleHelper.backupArchivedLogs(backupSetEvent,archivedLogRetention);
					//delete the archived logs no matter it is selected or not
					deleteArchivedLogs(archivedLogRetention);
				}
			}
			finally
			{
				// Always runs, even after a failure or a user stop.
				oracleHelper.close();
			}
		}
		catch (StopByUserException ex)
		{

		}
		catch (Exception ex)
		{
			backupSetEvent.fireLogErrorEvent(ex.getMessage());
			backupSetEvent.fireLogLocalErrorEvent(ex.getMessage());
		}
	}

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
			rpc = new EndBackup.OracleDB(host, port, backupSetName, this.timestamp, this.options
				.getEndOptions(), label, this.context);
			rpc.log(backupSetEvent);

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

		if (warningLog.exists())
		{
			warningLog.delete();
			if (statusDir.exists()) {
				FileUtil.removeDir(statusDir);
			}
		}

		if (errorLog.exists())
		{
			errorLog.delete();
			if (statusDir.exists()) {
				FileUtil.removeDir(statusDir);
			}
		}

		backupSetEvent.fireCompletedEvent("warn");
	}

	protected boolean isReady()
	{
		// We have to be run from the obm to run the oracle backup
		return (context.isObm() && context.getBackupSetList().hasOracle());
	}

	/**
	 * Builds "user/password@connectId", for example "u/p@db". The result carries the plain
	 * password.
	 */
	private String executeBackup()
	{
		StringBuffer db = new StringBuffer();
		db.append(backupSet.getUser());
		db.append("/");
		db.append(backupSet.getPassword());
		db.append("@");
		db.append(backupSet.getConnectId());
		return db.toString();
	}

	private String closeLogs()
	{
		StringBuffer db = new StringBuffer();
		db.append(backupSet.getUser());
		db.append("/");
		db.append("******");
		db.append("@");
		db.append(backupSet.getConnectId());
		return db.toString();
	}

	private void deleteArchivedLogs(int archivedLogRetention)
	{
		// A negative retention means archived logs are never deleted.
		if (archivedLogRetention < 0)
		{
			return;
		}
		String commandName = "Delete archived logs"; //$NON-NLS-1$
		String args = "";
		// The script name depends on the platform, a batch file on Windows and a shell script
		// elsewhere.
		String command = Platform.isWindows ? "UpdateOracleRmanRecords.bat"
				: "UpdateOracleRmanRecords.sh";
		StringBuffer commandArgs = new StringBuffer(command);
		commandArgs.append(" ");
		commandArgs.append(executeBackup());
		Command cmd = new Command(commandName, commandArgs.toString(), args);
		ArrayList c = new ArrayList();
		c.add(cmd);
		runCommandList(c, true);
	}

	/**
	 * A failed internal command line contains the Oracle user password. <br>
	 * This method masks the password with asterisks (*) in the formatted message.
	 */
	protected String formatMessage(String pattern, Object[] args)
	{
		// Masks the connect string in a failed command's message. Only the first occurrence is
		// replaced.
		String toBeReplaced = executeBackup();
		String message = super.formatMessage(pattern, args);

		int inPlaceIndex = message.indexOf(toBeReplaced);
		if (inPlaceIndex >= 0)
		{
			String replaceString = closeLogs(); 
			message = StringUtil.replace(message, toBeReplaced, replaceString, 1);
		}

		return message;
	}
}
