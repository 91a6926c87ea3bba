package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.microsoft.SystemStateExpt.SystemStateNotAvailable;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class controls the sequence of calling methods of <code>SystemStateBackup</code> for
 * System State backups only.
 * 
 */
public class SystemStateBackupLogic extends PrimaryTask
{

	/** Helper obj to do system state backup*/
	private SystemStateBackup2 systemStateHelper = null;

	/**
	 * Constructor - instantiates a <code>SystemStateBackupLogic</code> object.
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
	 * @throws SystemStateNotAvailable 
	 */
	public SystemStateBackupLogic(AppConfig ac, BackupSet set, String startTime, String dest,
			BackupSetEvent event) throws SystemStateNotAvailable
	{

		super(ac, set, startTime, dest, event);

		// When this check is true, the task is disabled and no helper is built, so backupData only
		// logs.
		boolean isWindows6PlusOS = MsWindowsSystemBackup.isOsSupported();

		if (isWindows6PlusOS)
		{
			enabled = false;
		}
		else
		{
			systemStateHelper = new SystemStateBackup2(context, this.tempDir.getAbsolutePath(), this.startTime);
		}
	}

	protected void backupData()
	{
		if (interrupted)
		{
			return;
		}

		// log the working directory in use
		String using = obcRes.getMessage("BS_USING_WORKING_DIR");
		String msg = obcRes.getMessage("BS_GENERAL_MSG", using, tempDir.getAbsolutePath());
		backupSetEvent.fireLogInfoEvent(msg);

		FileStatusEvent fe = new FileStatusEvent();
		fe.message = using;
		fe.path = tempDir.getAbsolutePath();
		fe.count = -1;
		backupSetEvent.fireLogBackupEvent(fe);

		msg = obcRes.getMessage("BS_GENERAL_MSG", using, tempDir.getAbsolutePath());
		backupSetEvent.fireLogLocalInfoEvent(msg);
		backupSetEvent.fireLogInfoEvent(msg);
		backupSetEvent.fireLogServerInfoEvent(msg);

		boolean isRedirectionSupported = winUtil.isRedirectionSupported();
		boolean Redirectionchanged = false;
		if (isRedirectionSupported)
		{
			// Disable redirection
			Redirectionchanged = winUtil.setRedirectionEnabled(false);
		}

		// Falls back to "localhost" if the lookup fails. The result is upper-cased, so "host1"
		// becomes "HOST1".
		String hostName = "localhost";
		try
		{
			hostName = InetAddress.getLocalHost().getHostName().toUpperCase();
		}
		catch (UnknownHostException e)
		{}
		// Gives tempDir/HOSTNAME/defaultFileName, the base path for the image.
		String sysState = tempDir.getAbsolutePath() + File.separator + hostName + File.separator
				+ SystemStateBackup2.defaultFileName;

		// the helper is only created on older systems
		if (systemStateHelper != null)
		{
			// The spool file is sysState with the helper's suffix appended.
			File spoolFile = new File(systemStateHelper.appendSuffix(sysState));
			runNtBackupSystemState(backupSet, sysState, spoolFile.getAbsolutePath(), context);

		}

		// Redirection is turned back on only if this call actually disabled it.
		if (isRedirectionSupported && Redirectionchanged)
		{
			// After completion re-enable redirection
			winUtil.setRedirectionEnabled(true);
		}
	}

	/**
	 * Sends the System State end RPC, logs the "BS_STILL_RUNNING" label as a warning, clears the
	 * status directory and fires completion as "warn".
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
			rpc = new EndBackup.SystemState(host, port, backupSetName, this.timestamp, this.options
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
			if (statusDir.exists())
				FileUtil.removeDir(statusDir);
		}

		if (errorLog.exists())
		{
			errorLog.delete();
			if (statusDir.exists())
				FileUtil.removeDir(statusDir);
		}

		backupSetEvent.fireCompletedEvent("warn");
	}

	/**
	 * The answer depends only on whether the set has any selection.
	 */
	protected boolean isNothingSelected()
	{
		boolean hasSelected = backupSet.hasSelection();
		return !hasSelected;
	}

	/**
	 * Unlike the database tasks, this checks only for OBM and not the set list.
	 */
	protected boolean isReady()
	{
		// We have to be run from the obm to run the system state backup
		return context.isObm();
	}
}
