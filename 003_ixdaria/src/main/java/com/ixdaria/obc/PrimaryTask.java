/*
 * Drives one backup run of a set as a fixed sequence, with overridable hooks for each product. The
 * constructor derives the start time, temp folder, loggers, status folder and IPC thread from the
 * set and the run timestamp. run registers a BackupEventListener2 and calls executeBackup, which
 * checks pending and running jobs, licence, readiness and selection. It then runs pre-commands,
 * prepares the temp folder, backs up and runs post-commands. Listeners set the shared interrupted
 * flag, and the hooks and the start request loop read it.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.BackupMode;
import com.ixdaria.obc.core.bset.rpc.LogStartBackupRpc;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.EventListener;

/**
 * <b> To encapsulates backup task logic </b>
 * <p>
 *
 */
public class PrimaryTask extends BackupTask {
	// Private variable(s)
	// -----------------------------------------------------------
	private BackupIpcThread ipcThread;
	
	// Protected variable(s)
	// -----------------------------------------------------------
	protected SleepTimer sleeper = new SleepTimer();
	
	private EventListener eventListener = new BackupEventListener2(this);
	
	/**
	 * Set by the listener's interruption handlers or by a temp folder failure; reset at the start
	 * of executeBackup.
	 */
	protected boolean interrupted = false;
	
	protected BackupOptions2 options = new BackupOptions2();
	
	protected BackupSet backupSet;
	
	protected String timestamp;
	
	protected String backupType;
	
	protected BackupJobLogger progressLog = null;
	
	protected long startTime;
	
	protected File statusDir;
	
	protected boolean hasPrevious = false;
	
	protected BackupToLocalLogger statusLog = null;
	
	protected File tempDir;
	
	protected boolean enabled = true;
	
	/**
	 * When true, prepareBackup drops runs older than the latest one; seeding turns it off.
	 */
	protected boolean checkPending = true;
	
	// for seeding loader
	protected boolean seedLoading = false;
	
	protected String previousPath;
	
	protected String getTaskSuffix()
	{
		return "";
	}
	
	public PrimaryTask(AppConfig pContext, BackupSet pBackupSet, String pTimestamp, String pBackupType, BackupSetEvent pBackupSetEvent)
	{
		super(pContext, pBackupSetEvent);
		
		backupSet = pBackupSet;
		backupType = pBackupType;
		timestamp = pTimestamp;
		
		// The run timestamp doubles as the start time; if it does not parse with this pattern, the
		// current time is used.
		Date timestampDate = DebugUtil.parseDate(pTimestamp, "yyyy-MM-dd-HH-mm-ss");
		startTime = (timestampDate == null ? System.currentTimeMillis() : timestampDate.getTime());
		
		String baseDirPath;
		try
		{
			// Canonical form of the temp base path, falling back to the raw path when that fails;
			// the set id names the per-set subfolder.
			baseDirPath = new File(backupSet.getTempDirPath()).getCanonicalPath();
		}
		catch (Exception ex)
		{
			baseDirPath = backupSet.getTempDirPath();
		}
		
		tempDir = new File(baseDirPath, backupSet.getId());
		hasPrevious = backupSet.getLocalCopy().isEnabled();
		previousPath = backupSet.getLocalCopyPath();
		progressLog = new BackupJobLogger(backupSet.getId(), pTimestamp, pContext);
		
		// The local status log exists only if the local copy was enabled here; later seeding does
		// not create one.
		if (hasPrevious)
		{
			statusLog = new BackupToLocalLogger(backupSet.getId(), pTimestamp, previousPath);
		}
		
		statusDir = getStatusDir(pContext, backupSet, pTimestamp);
		
		hasPrevious = backupSet.getLocalCopy().isEnabled();
		
		ipcThread = new BackupIpcThread("[Thread][BackupIpcThread]", backupSet.getIpcDir(), getTaskSuffix(), pBackupSetEvent);
	}
	
	// Private method(s)
	// -----------------------------------------------------------
	private void executeBackup() throws IOException, InterruptedException
	{
		interrupted = false;
		
		initBackupSet(backupSet);
		
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		if (winUtil != null)
		{
			StringBuffer buff = new StringBuffer();
			buff.append(winUtil.getMessagePipeSlotPath()).append(File.separator).append(context.getBaseDir().getCanonicalFile().getName());
			winUtil.sendPipe(buff.toString(), obcRes.getMessage("BS_START_BACKUP", backupSet.getName()));
		}
		
		try
		{
			prepareBackup();
		}
		catch (BackupJobException pe)
		{
			// A pending or out-of-date job ends here with a job-interrupted event naming this
			// timestamp, before any server start request.
			backupSetEvent.fireStopByJobInterruptedEvent(new StringBuffer().append(obcRes.getMessage("HISTORICAL_BACKUP_JOB")).append(": ").append(timestamp).toString());
			return;
		}
		
		startBackupSet(backupSet);
		
		// Runs not started by the scheduler check for another running job of the set; a skipped
		// run ends through interruptWithMessage.
		if (!BackupSetCmd.schedulerEnabled)
		{
			BackupSkipResult backupSkipResult = new BackupSkipResult();
			if (checkSkipped(backupSkipResult))
			{
				interruptWithMessage(backupSkipResult.getType());
				return;
			}
		}
		
		// The licence, readiness and selection checks return before the IPC thread starts, so
		// there is nothing to stop on these paths.
		if (!Platform.isNetware && Platform.licenseCheckRequired && !context.getBackupSetList().isLicensed())
		{ 
			return;
		}
		
		if (!isReady())
		{
			return;
		}
		
		if (isNothingSelected())
		{
			backupSetEvent.fireLogWarnEvent(obcRes.getMessage("NO_FILE_SELECTED_BACKUP"));
			backupSetEvent.fireLogLocalWarnEvent(obcRes.getMessage("NO_FILE_SELECTED_BACKUP"));
			return;
		}
		
		prepareFiles();
		
		// The IPC thread starts after prepareFiles, and the half-second pause below gives it time
		// to come up before pre-commands run.
		ipcThread.start();
		
		// give the ipcThread time to start
		Thread.sleep(500);
		
		runPreCommands(backupSet.getPreCommands());
		
		try
		{
			// A temp folder failure is logged as onLogError would log it, with a stop status in
			// the error file, and the run is marked interrupted; the finally block still runs
			// post-commands and stops the IPC thread.
			try
			{
				prepareTempDir();
			}
			catch (Exception e)
			{
				String emsg = e.getMessage();
				if (seedLoading)
				{ // seeding loader
					emsg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_SEED_LOAD"), emsg);
				}
				
				if (progressLog != null)
				{
					progressLog.logError(emsg);
				}
				
				FileStatusEvent lFileStatusEvent = new FileStatusEvent();
				lFileStatusEvent.line = emsg;
				lFileStatusEvent.percentage = "";
				lFileStatusEvent.debugLevel = -1;
				
				backupSetEvent.fireLogBackupEvent(lFileStatusEvent);
				backupSetEvent.fireLogServerErrorEvent(emsg);
				
				appendToFile(statusDir, "error", getStopStatus());
				
				interrupted = true;
				return;
			}
			
			backupData();
			afterBackup();
		}
		finally
		{
			runPostCommands(backupSet.getPostCommands());
			
			ipcThread.stopRunning2();
		}
	}
	
	// Protected method(s)
	// -----------------------------------------------------------
	
	protected void prepareBackup() throws BackupJobException
	{
		StringBuffer buff = new StringBuffer();
		buff.append(Platform.productName).append(" (");
		buff.append(Platform.getBuildInfo()).append(")");
		
		String obcTitle = AppConfig.getBrandInfo().getTitle();
		
		String versionString = obcRes.getMessage(obcTitle, buff.toString(), "6.29.0.0");
		
		FileStatusEvent lFileStatusEvent = new FileStatusEvent();
		lFileStatusEvent.line = versionString;
		lFileStatusEvent.percentage = "";
		lFileStatusEvent.debugLevel = -1;
		
		// The version line goes to the status, local and general logs now, and to the server only
		// after the start request.
		backupSetEvent.fireLogBackupEvent(lFileStatusEvent);
		backupSetEvent.fireLogLocalInfoEvent(versionString);
		backupSetEvent.fireLogInfoEvent(versionString);
		
		// A run older than the latest one of the set is dropped, and under the scheduler a remote
		// command is sent first. The check against the previous path applies only with a local
		// copy or seeding.
		if (checkPending && isOlderThanLatest(context, backupSet, timestamp))
		{
			if (BackupSetCmd.schedulerEnabled)
			{
				new RemoteCommandTask(context, backupSet).sendCommand();
			}
			
			throw new BackupJobException();
		}
		
		if (hasPrevious && isOlderThanLatestByPath(previousPath, backupSet, timestamp))
		{
			throw new BackupJobException();
		}
		
		// sendStartRequest returns normally even after giving up, so the steps below still run.
		sendStartRequest();
		
		backupSetEvent.fireLogServerInfoEvent(versionString);
		
		beforeBackup();
		
		backupSetEvent.fireStartBackupEvent("");
		backupSetEvent.fireLogStartLocalEvent("");
	}
	
	protected void beforeBackup()
	{}
	
	protected void prepareTempDir()
	{
		try
		{
			// An existing folder must be accessible, and a missing one is created. The finally
			// block judges success by whether the folder exists afterwards, and adds the creation
			// error's message as the reason when there is one.
			if (com.ixdaria.afc.util.FileUtil.exists(tempDir))
			{
				if (!backupSet.canAccess(tempDir))
				{
					String emsg = new StringBuffer().append(obcRes.getMessage("TEMP_DIR_ACCESS_DENIED")).append(" ").append(obcRes.getMessage("TEMP_DIR")).append(" = \"").append(tempDir.getAbsolutePath()).append("\"").toString();
					throw new Exception(emsg);
				}
			}
			else
			{
				String excMsg = null;
				try
				{
					com.ixdaria.afc.util.FileUtil.createDirs(tempDir);
				}
				catch (Exception e)
				{
					excMsg = e.getMessage();
				}
				finally
				{
					if (!com.ixdaria.afc.util.FileUtil.exists(tempDir))
					{
						String emsg = new StringBuffer().append(obcRes.getMessage("TEMP_DIR_UNABLE_CREATE")).append(", ").append(obcRes.getMessage("TEMP_DIR")).append(" = \"").append(tempDir.getAbsolutePath()).append("\"").toString();
						if (excMsg != null && !"".equals(excMsg))
						{
							emsg = obcRes.getMessage("MSG_WITH_REASON", emsg, excMsg);
						}
						throw new Exception(emsg);
					}
				}
			}
		}
		catch (Throwable t)
		{
			// Checked exceptions leave undeclared through sneakyThrow and are caught by
			// executeBackup's catch of Exception.
			throw sneakyThrow(t);
		}
	}
	
	protected void endBackup(String pMsg)
	{}
	
	protected void prepareFiles()
	{}
	
	protected void backupData()
	{}
	
	protected void sendStartRequest()
	{
		// Allows up to eleven attempts. Failures 1 to 10 (ntry 0 to 9) each log the reason as
		// info, wait 60 seconds and raise ntry; failure 11 finds ntry at 10, fires an
		// interrupted-by-system event and returns. An interrupted run leaves the loop before the
		// next attempt.
		int numRetry = 10;
		int ntry = 0;
		
		while (true && !interrupted)
		{
			try
			{
				ServerInfo serverInfo = context.getUserConfig();
				String host = serverInfo.getHost();
				String port = serverInfo.getPort();
				
				LogStartBackupRpc rpc = new LogStartBackupRpc(context, host, port, backupSet, timestamp, getRpcMode(), options.getValue());
				InputStream in = rpc.send();
				try
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					try
					{
						String replyString = reader.readLine();
						// Anything but this exact first reply line, including null from an empty
						// reply, counts as a failure.
						if (!"<Reply><OK/></Reply>".equals(replyString))
						{
							throw new Exception(replyString);
						}
					}
					finally
					{
						reader.close();
					}
				}
				finally
				{
					in.close();
				}
				
				return;
			}
			catch (Exception ex)
			{
				String msg = obcRes.getMessage("BS_LOG_START_ERROR", ex.getMessage());
				if (ntry < numRetry)
				{
					backupSetEvent.fireLogInfoEvent(msg);
					
					sleeper.sleep(60000L);
					ntry++;
				}
				else
				{
					backupSetEvent.fireInterruptedBySystemEvent(msg);
					return;
				}
			}
		}
	}
	
	protected void startLogs()
	{
		if (progressLog != null)
		{
			progressLog.startThread();
		}
		
		if (statusLog != null)
		{
			statusLog.startThread();
		}
	}
	
	private void closeLogs()
	{
		if (progressLog != null)
		{
			progressLog.close();
		}
		
		if (statusLog != null)
		{
			statusLog.close();
		}
	}
	
	protected void logWarning(String pMsg)
	{
		backupSetEvent.fireLogWarnEvent(pMsg);
	}
	
	protected boolean isReady()
	{
		return true;
	}
	
	protected boolean isNothingSelected()
	{
		return backupSet.getSelectedSources().isEmpty() && backupSet.getDeselectedSources().isEmpty();
	}
	
	/**
	 * Status lines take the form [timestamp][type], for example [timestamp][running].
	 */
	protected String getRunningStatus()
	{
		return new StringBuffer().append("[").append(timestamp).append("][").append("running").append("]").toString();
	}
	
	protected String getStopStatus()
	{
		return new StringBuffer().append("[").append(timestamp).append("][").append("stop").append("]").toString();
	}
	
	protected String getStatus(String type)
	{
		return new StringBuffer().append("[").append(timestamp).append("][").append(type).append("]").toString();
	}
	
	protected boolean checkSkipped(BackupSkipResult pRet)
	{
		// A run is skipped only when another job is running and acceptsPrevious accepts its
		// status, which the default does for any type.
		if (isBackupRunning(ipcThread, pRet) && acceptsPrevious(pRet.getType()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/** The set knows this run's configuration, and its IPC folder exists for the status threads. */
	protected void initBackupSet(BackupSet pBackupSet)
	{
		pBackupSet.setAppConfig(context);
		pBackupSet.getIpcDir().mkdirs();
	}

	/** Logs the start of the run locally and to the listeners. */
	protected void startBackupSet(BackupSet pBackupSet)
	{
		String msg = obcRes.getMessage("BS_START_BACKUP", pBackupSet.getName());
		backupSetEvent.fireLogInfoEvent(msg);
		backupSetEvent.fireLogLocalInfoEvent(msg);
	}

	/**
	 * Another job of this set is running when its running file is held; pRet then gets that job's
	 * status (the file's first line) as its type.
	 */
	protected boolean isBackupRunning(BackupIpcThread pIpcThread, BackupSkipResult pRet)
	{
		if (pIpcThread == null || !pIpcThread.isRunning2())
			return false;
		try
		{
			pRet.setType(pIpcThread.readRunningStatus());
		}
		catch (IOException e)
		{
			// A failed status read still counts as running, with an empty type.
			pRet.setType("");
		}
		return true;
	}

	protected boolean acceptsPrevious(String pSkippedType)
	{
		return true;
	}
	
	protected void interruptWithMessage(String pMessage)
	{
		// ipcThread is not running yet, so just fire the event
		backupSetEvent.fireInterruptedByRunning("");
		
		// The subclass's endBackup then reports and completes the run; the base version does
		// nothing.
		endBackup(pMessage);
	}
	
	/**
	 * Enables seeding and sets the path of the previous backup.
	 * 
	 * @param pPath
	 */
	protected void enableSeeding(String pPath)
	{
		// Seeding turns off the pending check, makes the listener prefix messages with the
		// seed-load label, and resolves the previous path through BackupSet.
		hasPrevious = true;
		checkPending = false;
		
		// for seeding loader
		seedLoading = true;
		
		previousPath = BackupSet.resolvePath(context, pPath);
	}
	
	protected void afterBackup()
	{}
	
	protected BackupMode getRpcMode()
	{
		// Server-initiated runs take precedence over scheduled ones; everything else is manual.
		if (backupSet.isServerInitiated())
		{
			return BackupMode.SERVERINIT;
		}
		else if (BackupSetCmd.schedulerEnabled)
		{
			return BackupMode.SCHEDULE;
		}
		else
		{
			return BackupMode.MANUAL;
		}
	}
	
	// Public method(s)
	// -----------------------------------------------------------
	public void run()
	{
		if (enabled == false)
		{
			return; // do nothing if the backup is disabled
		}
		startLogs();
		
		// The listener is removed and the loggers are closed even when executeBackup throws; its
		// exceptions go to the general and local error logs.
		backupSetEvent.addListener(eventListener);
		try
		{
			executeBackup();
		}
		catch (Exception ex)
		{
			backupSetEvent.fireLogErrorEvent(ex.getMessage());
			backupSetEvent.fireLogLocalErrorEvent(ex.getMessage());
		}
		finally
		{
			backupSetEvent.removeListener(eventListener);
			closeLogs();
		}
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable pThrown) throws T
	{
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged;
		// the RuntimeException return type only lets callers write throw.
		throw (T) pThrown;
	}
}
