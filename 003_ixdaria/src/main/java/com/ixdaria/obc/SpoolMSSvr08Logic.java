package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.util.EventListener;

/**
 * Spool task that runs a Windows System Backup or System State job for one backup set. It is
 * cancelled through SpoolMSSvr08Listener.
 */
public class SpoolMSSvr08Logic extends BackupTask
{

	/** The <code>EventListener</code> that cancels the spool on stop events */
	private EventListener listener = new SpoolMSSvr08Listener(this);

	/** The indicator of it being cancelled */
	private boolean cancelled = false;

	/** The <code>BackupSet</code> to use */
	private BackupSet backupSet;

	/** The name of the output file from the spool operation */
	private String jobName;

	/** The directory holding the data */
	private File workingDir;

	/** The tree model holding the source data list */
	private MsWindowsSystemBackup spoolSource = null;

	/** The output path */
	protected String outputPath = null;

	/**
	 * Writes a "SpoolFailed" marker under backupDir/jobName. An error is logged only if writing
	 * the marker fails.
	 */
	public static void handleSpoolFailure(BackupSet backupSet, ObcRes obcRes, BackupSetEvent backupSetEvent,
			String jobName)
	{
		String errorMsg = null;
		File spoolDir = new File(backupSet.getBackupDir(), jobName);
		SpoolMarkerFile marker = new SpoolMarkerFile(new File(spoolDir, "SpoolFailed"));
		try
		{
			marker.create("SpoolFailed");
		}
		catch (IOException ioe)
		{
			// The message depends on the set type; for any other type errorMsg stays null.
			if ("Microsoft Windows System Backup".equals(backupSet.getBackupSetType()))
			{
				errorMsg = obcRes.getMessage("BS_MSWIN_SYSTEM_GENERATE_BACKUPIMAGE_FAILED", ioe.getMessage());
			}
			else if ("System State".equals(backupSet.getBackupSetType()))
			{
				errorMsg = obcRes.getMessage("BS_SYSSTATE_GENERATE_BACKUPIMAGE_FAILED", ioe.getMessage());
			}
			backupSetEvent.fireLogErrorEvent(errorMsg);
			backupSetEvent.fireLogLocalErrorEvent(errorMsg);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param source     The tree model holding the source data list
	 * @param ac         The <code>AppConfig</code> to use
	 * @param name       The name of the backup set to use
	 * @param dest       The name of the output file from the spool operation
	 * @param outputPath The output path
	 * @param event      The <code>BackupSetEvent</code> to use
	 */
	public SpoolMSSvr08Logic(MsWindowsSystemBackup source, AppConfig ac, String name, String dest,
			String outputPath, BackupSetEvent event)
	{

		super(ac, event);

		backupSet = ac.getBackupSetList().getBackupSet(name);
		jobName = dest;
		this.outputPath = outputPath;
		spoolSource = source;
		// Dereferences source, so source must not be null when this task is constructed.
		workingDir = new File(source.getDestination());
	}

	/**
	 * Implements an abstract method defined by the <code>Runnable</code> interface. It is invoked when the thread is
	 * started. It basically calls <code>doSpool()</code> while the stop listener is registered.
	 */
	public void run()
	{

		// The stop listener is registered only while doSpool runs; the finally block removes it
		// even if doSpool throws.
		backupSetEvent.addListener(listener);

		try
		{

			doSpool();
		}
		finally
		{

			backupSetEvent.removeListener(listener);
		}
	}

	private void doSpool()
	{
		// Reset so that a cancel left over from an earlier run does not skip this one.
		cancelled = false;

		prepareBackupPrivilege(backupSet);

		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		spool(outputPath);
	}

	private void spool(String sPath)
	{

		if (cancelled)
		{
			return;
		}

		// explicitly establish a connection to the computer to which the backup data should be copied
		try
		{
			String curDestPath = this.workingDir.getAbsolutePath();
			// A failure to connect the share is reported only as info, and the spool still goes
			// ahead.
			connectShareForPath(backupSet, curDestPath);
		}
		catch (Exception ioExp)
		{
			String sMsg = "[SpoolMSSvr08Logic.callExternalExeToBackup] Error: " + ioExp.getMessage();
			backupSetEvent.fireInfoEvent(sMsg);
		}

		// log the working directory in use
		String using = obcRes.getMessage("BS_USING_WORKING_DIR");

		FileStatusEvent fe = new FileStatusEvent();
		fe.message = using;
		fe.path = workingDir.getAbsolutePath();
		fe.count = -1;
		backupSetEvent.fireLogBackupEvent(fe);

		String msg = obcRes.getMessage("BS_GENERAL_MSG", using, workingDir.getAbsolutePath());
		backupSetEvent.fireLogLocalInfoEvent(msg);
		backupSetEvent.fireLogInfoEvent(msg);
		backupSetEvent.fireLogServerInfoEvent(msg);

		int status = 0;
		boolean isRedirectionSupported = winUtil.isRedirectionSupported();
		boolean Redirectionchanged = false;
		// Redirection is turned back on after the job only if this call actually changed it.
		if (isRedirectionSupported)
		{
			Redirectionchanged = winUtil.setRedirectionEnabled(false);
		}

		// Status stays 0 when spoolSource is null or the set type matches neither branch, and the
		// run is then logged as completed.
		if (null != spoolSource)
		{

			if ("Microsoft Windows System Backup".equals(backupSet.getBackupSetType()))
			{
				status = runMswinSystemBackup(backupSet, spoolSource.getBackupFolder(),
						spoolSource.getDestinationRoot(), context, sPath, jobName, obcRes, backupSetEvent);
			}
			else if ("System State".equals(backupSet.getBackupSetType()))
			{
				status = runWbadminSystemState(backupSet, spoolSource.getBackupFolder(),
						spoolSource.getDestinationRoot(), context, sPath, jobName, obcRes, backupSetEvent);
			}
		}
		if (isRedirectionSupported && Redirectionchanged)
		{
			winUtil.setRedirectionEnabled(true);
		}

		if (status == 0)
		{

			// log the spooling is completed
			msg = obcRes.getMessage("BS_SYS_STATE_BACKUP_END");

			fe.message = msg;
			fe.path = "";
			fe.count = -1;
			backupSetEvent.fireLogBackupEvent(fe);

			backupSetEvent.fireLogLocalInfoEvent(msg);
			backupSetEvent.fireLogInfoEvent(msg);
			backupSetEvent.fireLogServerInfoEvent(msg);
		}
		else if (!(status == -3 && cancelled))
		{

			handleSpoolFailure(backupSet, obcRes, backupSetEvent, jobName);
		}
	}

	/**
	 * Static access point for the listener to set the private flag. It returns the value it was
	 * given.
	 */
	static boolean setCancelled(SpoolMSSvr08Logic logic, boolean cancelled)
	{
		logic.cancelled = cancelled;
		return cancelled;
	}

}
