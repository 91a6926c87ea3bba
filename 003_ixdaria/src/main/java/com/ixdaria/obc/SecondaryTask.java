/*
 * Runs a backup set job that uploads the contents of its temporary folder, first to a local copy
 * and then to the remote server. It overrides many BackupSetCmd hooks only to forward them to its
 * own method names, which by default call straight back into super; subclasses override those
 * names to change single steps. The constructor fixes rollForwardTime and the canonical temp
 * folder, and both are shared with the later steps. prepare uses rollForwardTime to settle the
 * stop key from the status files, uploadBackupFiles does the transfers, and afterFinish cleans up
 * the temp folder.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.afc.util.FileCleaner;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.rpc.BackupSetDispatcher;
import com.ixdaria.obc.core.bset.rpc.LogStartBackupRpc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class SecondaryTask extends BackupSetCmd
{
	/**
	 * The job time in milliseconds. It picks out this job's lines in the status files and serves
	 * as the cutoff for temp file cleanup.
	 */
	protected long rollForwardTime;
	protected FileCleaner fileCleaner = new FileCleaner();
	/**
	 * This is set lazily from localDestination2, either by uploadBackupFiles or by
	 * deleteTempFiles.
	 */
	protected String absolutePath;
	protected File localDestination2;
	/**
	 * These are comma-separated path lists, filled by subclasses in beforeSend and printed by
	 * onConnected; an empty string means none.
	 */
	protected String databaseNames = "";
	protected String publicFolderNames = "";
	// the names the Lotus and MAPI upload tasks use for context and backupStatus
	protected AppConfig profile;
	protected BackupOptions2 jobInfo;

	public SecondaryTask(AppConfig appConfig, BackupSet backupProfile, String timeStr, String backupType, BackupSetEvent backupSetEvent, String usernameVar)
		throws IOException
	{
		super(appConfig, backupProfile, timeStr, backupType, backupSetEvent, usernameVar);
		profile = appConfig;
		jobInfo = backupStatus;

		Date d = DateUtil.parse(timeStr, "yyyy-MM-dd-HH-mm-ss");
		// When timeStr does not parse to a date, the current time is used. In that case the status
		// file lines for this job will not match exactly.
		rollForwardTime = (d == null ? System.currentTimeMillis() : d.getTime());

		// This is called from the constructor, so any subclass override runs before that
		// subclass's own fields are assigned; for example, mapiManager is still null at that
		// point.
		doBackup();
	}

	protected void uploadBackupFiles()
		throws MSExchangeExpt.PowerShellRemoteException, IOException, InterruptedException, SQLException
	{
		// don't proceed local/remote copy if the operation is stopped
		if (stopped)
			return;

		// The path is cached so that later temp cleanup reports the same folder.
		absolutePath = localDestination2.getAbsolutePath();

		BackupLogger.log("UploadDatabaseCmd", localDestination2.getAbsolutePath() + " RollForward at" +
			DateUtil.format(new Date(rollForwardTime), "yyyy-MM-dd HH:mm:ss"));

		// This is created once and reused for both the local listing and the remote listing below.
		UploadEnvironment uploadEnvironment = createBackupTask();

		if (localBackup != null)
		{
			// -----------------------------------------------------------------
			// make a local copy
			// -----------------------------------------------------------------
			if (!seedLoad)
			{
				String s = obcRes.getMessage("BS_GENERAL_MSG",
					obcRes.getMessage("BS_LOCAL_COPY"),
					obcRes.getMessage("BS_EXTRA_LOCAL_BEGIN"));
				FileStatusEvent event = new FileStatusEvent();
				event.message = s;
				event.path = "";
				event.status = -1;
				backupSetEvent.fireLogBackupEvent(event);
				backupSetEvent.fireLogLocalInfoEvent(s);
				backupSetEvent.fireLogInfoEvent(s);
				backupSetEvent.fireLogServerInfoEvent(s);
			}
			try
			{
				// localChangeFile runs on its own thread while uploadFileList feeds localBackup.
				// finishListing() and the tree close run even if uploadFileList throws, but the join below
				// is reached only on a normal return.
				localBackupThread = new Thread(localChangeFile);
				localBackupThread.start();

				uploadFileList(uploadEnvironment, new ArrayList(), localBackup);
			}
			finally
			{
				localBackup.finishListing();
				if (localTree != null)
					localTree.close();
			}
			localBackupThread.join();
			// Completion is reported only after the change file thread has finished.
			backupSetEvent.fireSetTotalLocalCopyPercentEvent(new Integer(100));

			localChangeFile.finish();

			// -----------------------------------------------------------------
			// transfer backup set info to local backup directory
			// -----------------------------------------------------------------
			// make sure the local backup directories exist

			File localDest = new File(localCopyDest);
			try
			{
				// The copy root and the job directory under it are created if missing, before the
				// set info file is written there.
				if (!FileUtil.isDirectoryExist(localDest))
					FileUtil.mkdirs(localDest, true);

				File localSetDest = BackupFileSystem.getJobDir(
					localCopyDest,
					backupSet.getID(),
					jobName);
				if (!FileUtil.isDirectoryExist(localSetDest))
					FileUtil.mkdirs(localSetDest, true);

				DecryptSetInfo.writeInfoFile(backupSet, localCopyDest);

				// remove temporary files
				localChangeFile.removeTempFiles();

				if (!seedLoad)
				{
					String s = obcRes.getMessage("BS_GENERAL_MSG",
						obcRes.getMessage("BS_LOCAL_COPY"),
						obcRes.getMessage("BS_EXTRA_LOCAL_END"));
					FileStatusEvent event = new FileStatusEvent();
					event.message = s;
					event.path = "";
					event.status = -1;
					backupSetEvent.fireLogBackupEvent(event);
					backupSetEvent.fireLogLocalInfoEvent(s);
					backupSetEvent.fireLogInfoEvent(s);
					backupSetEvent.fireLogServerInfoEvent(s);
				}
			}
			catch (Exception e)
			{
				// A failure here is logged to both the main and the local error channels; the
				// local copy is still committed in finally.
				backupSetEvent.fireLogErrorEvent(e.getMessage());
				backupSetEvent.fireLogLocalErrorEvent(e.getMessage());
			}
			finally
			{
				localBackup.commit();
			}
		}

		if (remoteBackup != null)
		{
			// This stays null if setup throws before the thread starts, and the join below is then
			// skipped.
			Thread workerThread = null;
			try
			{
				BackupSetDispatcher dispatcher = new BackupSetDispatcher(backupSetEvent, slotLimiter, requestGenerator);
				requestThread = new Thread(requestGenerator);
				requestThread.start();

				// --------------------------------------------------------
				// transfer files to remote backup directory
				// --------------------------------------------------------

				String threadName = "[Thread][BackupSet Dispatcher][" + backupSet.getName() + "]";
				workerThread = new Thread(dispatcher, threadName);
				workerThread.start();

				// Gives the dispatcher and request threads a head start before files are listed to
				// remoteBackup.
				Thread.sleep(500L);

				uploadFileList(uploadEnvironment, new ArrayList(), remoteBackup);
			}
			finally
			{
				if (remoteBackup != null)
				{
					remoteBackup.finishListing();
					if (remoteTree != null)
						remoteTree.close();
				}
			}
			if (workerThread != null)
				workerThread.join();
			backupSetEvent.fireSetTotalPercentEvent(new Integer(100));

			requestGenerator.logTotals();
			// Totals are logged and the remote backup is committed only after the dispatcher has
			// finished.
			remoteBackup.commit();

			System.gc();
			System.gc();
			System.gc();
			System.runFinalization();
		}
	}

	protected boolean isNotCdpType(String backupMode)
	{
		// This is true only for "UPLOAD", which is the same value getIpcRunningStatus returns.
		return "UPLOAD".equals(backupMode);
	}

	protected void prepare()
		throws IOException
	{
		File f_error = new File(statusDir, "error");
		File f_warning = new File(statusDir, "warning");
		File f_interrupted = new File(statusDir, "interrupted");
		// The status files are read in the order interrupted, warning, error. A later file can
		// overwrite the stop key set by an earlier one; for example, a warning line for this job
		// replaces BS_STOP_BY_USER with BS_STOP_SUCCESS_WITH_WARNING.
		if (f_interrupted.exists())
		{
			// read
			BufferedReader reader = null;
			ArrayList retained = new ArrayList();
			FileReader file = new FileReader(f_interrupted);
			reader = new BufferedReader(file);
			String line = "";
			try
			{
				while ((line = reader.readLine()) != null)
				{
					int leftIndex = line.indexOf("[", 0);
					int rightIndex = line.indexOf("]", 0);
					if (leftIndex != -1 && rightIndex != -1 && rightIndex > leftIndex)
					{
						// The first bracketed field is the job time in yyyy-MM-dd-HH-mm-ss form; a
						// date that does not parse counts as time 0.
						String timeStr = line.substring(leftIndex + 1, rightIndex);
						Date d = DateUtil.parse(timeStr, "yyyy-MM-dd-HH-mm-ss");
						long time = (d == null ? 0L : d.getTime());
						if (time == rollForwardTime)
						{
							// The second field runs from two characters past the first ']' up to
							// the last ']'. Example: in "[T][user]", the field is "user". A line
							// with only one bracket pair fails the test below.
							leftIndex = rightIndex + 1;
							rightIndex = line.lastIndexOf("]");
							if (leftIndex != -1 && rightIndex != -1 && rightIndex > leftIndex)
							{
								String by = line.substring(leftIndex + 1, rightIndex);
								if ("system".equals(by))
								{
									proceed = false;
									stopSuccessKey = "BS_STOP_BY_SYSTEM_ERROR";
								}
								else if ("user".equals(by))
								{
									proceed = false;
									stopSuccessKey = "BS_STOP_BY_USER";
								}
								else if ("quota".equals(by))
								{
									proceed = false;
									stopSuccessKey = "BS_STOP_BY_QUOTA_EXCEEDED";
								}
								else if ("scheduler".equals(by))
								{
									proceed = false;
									stopSuccessKey = "BS_STOP_BY_SCHEDULER";
								}
								else if ("job".equals(by))
								{
									// A "job" interruption marks the run as historical but leaves
									// proceed unchanged.
									historicalBackup = true;
									backupSetEvent.fireStopByJobInterruptedEvent(obcRes.getMessage("HISTORICAL_BACKUP_JOB") + ": " + timeStr);
								}
							}
						}
						else if (time > rollForwardTime)
						{
							retained.add(line);
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			writeLines(f_interrupted, retained);
		}

		if (f_warning.exists())
		{
			// read
			ArrayList retained = new ArrayList();
			BufferedReader reader = null;
			FileReader file = new FileReader(f_warning);
			reader = new BufferedReader(file);
			String line = "";
			try
			{
				while ((line = reader.readLine()) != null)
				{
					int leftIndex = line.indexOf("[", 0);
					int rightIndex = line.indexOf("]", 0);
					if (leftIndex != -1 && rightIndex != -1 && rightIndex > leftIndex)
					{
						String timeStr = line.substring(leftIndex + 1, rightIndex);
						Date temp = DateUtil.parse(timeStr, "yyyy-MM-dd-HH-mm-ss");
						long time = temp == null ? 0L : temp.getTime();
						if (time == rollForwardTime)
						{
							stopSuccessKey = "BS_STOP_SUCCESS_WITH_WARNING";
						}
						else if (time > rollForwardTime)
						{
							retained.add(line);
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			writeLines(f_warning, retained);
		}

		if (f_error.exists())
		{
			// read
			BufferedReader reader = null;
			FileReader file = new FileReader(f_error);
			ArrayList retained = new ArrayList();
			reader = new BufferedReader(file);
			String line = "";
			try
			{
				while ((line = reader.readLine()) != null)
				{
					int leftIndex = line.indexOf("[", 0);
					int rightIndex = line.indexOf("]", 0);
					if (leftIndex != -1 && rightIndex != -1 && rightIndex > leftIndex)
					{
						String timeStr = line.substring(leftIndex + 1, rightIndex);
						Date temp = DateUtil.parse(timeStr, "yyyy-MM-dd-HH-mm-ss");
						long time = temp == null ? 0L : temp.getTime();
						if (time == rollForwardTime)
						{
							// Any error line for this job sets the error key; only a second field
							// of "stop" also halts the job.
							stopSuccessKey = "BS_STOP_SUCCESS_WITH_ERROR";

							leftIndex = rightIndex + 1;
							rightIndex = line.lastIndexOf("]");
							if (leftIndex != -1 && rightIndex != -1 && rightIndex > leftIndex)
							{
								String by = line.substring(leftIndex + 1, rightIndex);
								if ("stop".equals(by))
								{
									proceed = false;
								}
							}
						}
						else if (time > rollForwardTime)
						{
							retained.add(line);
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			writeLines(f_error, retained);
		}

		// fail the job if the local monitor reported an error
		if (!(this instanceof MySQLBackupCmd) &&
			localMonitor != null)
		{
			try
			{
				if (localMonitor.hasErrors())
				{
					stopSuccessKey = "BS_STOP_SUCCESS_WITH_ERROR";
					proceed = false;
				}
			}
			catch (Throwable e)
			{
			}
		}

		// remove files
		if (!proceed)
		{
			deleteTempFiles(rollForwardTime);
		}
	}

	protected void prepareShadowCopy()
		throws MSExchangeExpt, InterruptedIOException
	{

	}

	protected void doBackup()
		throws IOException
	{
		// The canonical form resolves relative parts, so cleanup and logging see one fixed path.
		localDestination2 = new File(backupSet.getTempDirectory(), backupSet.getID()).getCanonicalFile();
	}

	protected void precheck()
		throws BackupJobException
	{
	}

	/* The upload tasks name the hooks of BackupSetCmd precheck, startBackup and createIpcThreads2. */
	protected void checkBackupJob()
		throws BackupJobException
	{
		// This base class and its precheck do nothing here; MapiSecondaryTask overrides precheck
		// to start the job.
		precheck();
	}

	protected void startBackup()
		throws BackupJobException
	{
		startBackupJob();
	}

	protected void createIpcThreads()
	{
		createIpcThreads2();
	}

	protected void createIpcThreads2()
	{
		super.createIpcThreads();
	}

	/* ... and hasRunningBackup, isThreadRunning and skipIfRunning for its running-backup check. */
	protected boolean isAnotherBackupRunning(BackupSkipResult status)
	{
		return hasRunningBackup(status);
	}

	protected boolean hasRunningBackup(BackupSkipResult status)
	{
		return super.isAnotherBackupRunning(status);
	}

	protected boolean isThreadRunning(IpcThread ipcThread, BackupSkipResult status)
	{
		return checkRunning(ipcThread, status);
	}

	protected void skipRunningBackup(String status)
	{
		skipIfRunning(status);
	}

	protected void skipIfRunning(String status)
	{
		super.skipRunningBackup(status);
	}

	/*
	 * ... and execute, prepareExecute, prepare, beforeBackup, prepareShadowCopy, beforeSend, onBackupStarted,
	 * endBackup and reportFinalStatus for the steps of BackupSetCmd's run.
	 */
	public void runBackup()
	{
		// A subclass execute therefore wraps the whole BackupSetCmd run; MapiSecondaryTask uses
		// this to reset its manager in finally.
		execute();
	}

	public void execute()
	{
		super.runBackup();
	}

	protected void prepareModules()
	{
		// Subclasses that override prepareExecute without calling super skip
		// BackupSetCmd.prepareModules.
		prepareExecute();
	}

	protected void prepareExecute()
	{
		super.prepareModules();
	}

	protected void prepareBackup()
		throws IOException
	{
		prepare();
	}

	protected void beforeShadowCopy()
	{
		beforeBackup();
	}

	protected void beforeBackup()
	{
		super.beforeShadowCopy();
	}

	protected void takeSnapshot()
		throws MSExchangeExpt, InterruptedIOException
	{
		prepareShadowCopy();
	}

	protected void beforeLogStart(LogStartBackupRpc rpc)
	{
		beforeSend(rpc);
	}

	protected void beforeSend(LogStartBackupRpc rpc)
	{
		super.beforeLogStart(rpc);
	}

	protected void afterLogStart()
	{
		onBackupStarted();
	}

	protected void onBackupStarted()
	{
		super.afterLogStart();
	}

	protected void logEndBackup()
	{
		endBackup();
	}

	protected void endBackup()
	{
		super.logEndBackup();
	}

	protected void logFinalStatus()
	{
		reportFinalStatus();
	}

	/* ... and createRemoteBackup, createLocalBackup and createLocalChangeFile for the change files. */
	protected void createBackupSetChangeFile(boolean bResult)
	{
		createRemoteBackup(bResult);
	}

	protected void createRemoteBackup(boolean bResult)
	{
		super.createBackupSetChangeFile(bResult);
	}

	protected void createBackupSetChangeFileLocal(boolean bResult)
	{
		createLocalBackup(bResult);
	}

	protected void createLocalBackup(boolean bResult)
	{
		super.createBackupSetChangeFileLocal(bResult);
	}

	protected void createBackupToLocal(ChangeFileInputBackupSet changeFileInput)
	{
		createLocalChangeFile(changeFileInput);
	}

	protected void createLocalChangeFile(ChangeFileInputBackupSet changeFileInput)
	{
		super.createBackupToLocal(changeFileInput);
	}

	/** Keeps a copy of the backup profile for reference (saveBackupInfo). */
	protected void saveProfileCopy(AppConfig appConfig) throws IOException
	{
		saveBackupInfo(appConfig);
	}

	protected String getIpcRunningStatus()
	{
		return "UPLOAD";
	}

	/**
	 * The file is truncated and each line is written as UTF-8 followed by the platform line
	 * separator; an empty list leaves an empty file. Errors are only printed.
	 */
	protected synchronized void writeLines(File f_file, ArrayList lines)
	{
		try
		{
			OutputStream out = new FileOutputStream(f_file);
			try
			{
				for (Iterator iter = lines.iterator(); iter.hasNext();)
				{
					String line = (String) iter.next();
					out.write(line.getBytes("UTF8"));
					out.write(System.getProperty("line.separator").getBytes("UTF8"));
				}
			}
			finally
			{
				out.close();
			}
			f_file.setLastModified(System.currentTimeMillis());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void afterFinish()
	{
		// This either removes the temp files at once or hands the folder and rollForwardTime to
		// cleanupOldFiles.
		if (backupSet.isDeleteTempFilesAfterBackup())
		{
			deleteTempFiles(rollForwardTime);
		}
		else
		{
			fileCleaner.cleanupOldFiles(localDestination2, rollForwardTime, true);
		}
	}

	protected void deleteTempFiles(long rollForwardTime)
	{
		// This covers calls from prepare or afterFinish that come before uploadBackupFiles has set
		// the path.
		if (absolutePath == null)
			absolutePath = localDestination2.getAbsolutePath();

		String msg = obcRes.getMessage("BS_DELETE_TEMP_FILE");
		FileStatusEvent event = new FileStatusEvent();
		event.message = msg;
		event.path = absolutePath;
		event.status = -1;
		backupSetEvent.fireLogBackupEvent(event);
		msg = obcRes.getMessage("BS_GENERAL_MSG", msg, absolutePath);
		backupSetEvent.fireLogLocalInfoEvent(msg);
		backupSetEvent.fireLogInfoEvent(msg);
		backupSetEvent.fireLogServerInfoEvent(msg);

		// rollForwardTime is passed on, so what gets removed is left to FileCleaner.deleteFiles.
		fileCleaner.deleteFiles(localDestination2, true, rollForwardTime);
	}

	protected void reportFinalStatus()
	{

	}

	protected UploadEnvironment createBackupTask()
		throws IOException, SQLException
	{
		// The base module check always returns true, so the plain lister is always told the module
		// is enabled.
		return new LocalDirectoryLister(obcRes, backupSet, backupSetEvent, rollForwardTime, isModuleEnabled());
	}

	protected boolean isModuleEnabled()
	{
		return true;
	}

	protected BackupFile3 convertFileToBackupFile(File file, String subDir)
	{
		// "T" marks a folder and "F" a file. The object type is 0 for folders and 2 for files, and
		// the target type is always 1.
		String fileOrDirectory = "F";
		if (file.isDirectory())
		{
			fileOrDirectory = "T";
		}
		BackupLogger.log("convertFileToBackupFile sType ", fileOrDirectory);
		long lastModified = file.lastModified();
		long length = file.length();
		String version = "";
		long fileSize = file.length();
		String status = "";
		int securityFlag = file.isDirectory() ? 0 : 2;
		String path = "";
		String canonicalPath = "";
		int objectType = 1;
		BackupFile3 bf = new BackupFile3(fileOrDirectory, "", subDir,
			Long.toString(lastModified), -1L,
			"", false, "",
			length, length, "",
			-1, -1, "",
			"", "", "", "", "", "",
			version, status, Long.toString(fileSize), "", "",
			file.getAbsolutePath());
		bf.setFileSystemObjectType((byte) securityFlag);
		bf.setFileSystemObjectTargetPath(path);
		bf.setFileSystemObjectTargetCanonicalPath(canonicalPath);
		bf.setFileSystemObjectTargetType((byte) objectType);
		BackupLogger.log("convertFileToBackupFile ", bf.toString());
		return bf;
	}

	public String mergeNames(String oriNames, ArrayList newPaths)
	{
		// first check if there is any path to merge on, if not return oriNames directly
		if (newPaths.isEmpty())
		{
			// With no new paths, oriNames comes back as is, even when it is null.
			return oriNames;
		}

		String deli = ",";
		String[] names = null;
		if (oriNames == null || "".equals(oriNames))
		{
			names = new String[0];
		}
		else
		{
			// Existing names are split on commas; new paths are normalized before StringUtil.merge
			// combines the two arrays and the result is joined with commas.
			names = StringUtil.split(oriNames, deli);
		}

		String[] values = new String[newPaths.size()];
		for (int i = 0; i < newPaths.size(); i++)
		{
			String value = (String) newPaths.get(i);
			values[i] = FileUtil.normalizePath(value);
		}
		names = StringUtil.merge(names, values);
		return StringUtil.join(names, deli);
	}

	protected void onConnected()
	{
		// Example: databaseNames "D" and publicFolderNames "P" give "[START] D,P"; with only "P"
		// the result is "[START] P"; with neither it is just "[START] ".
		String msg = "[START] ";
		if (!"".equals(databaseNames))
		{
			msg += databaseNames;
		}
		if (!"".equals(publicFolderNames))
		{
			if ("".equals(databaseNames))
			{
				msg += publicFolderNames;
			}
			else
			{
				msg += "," + publicFolderNames;
			}
		}
		backupSetEvent.fireLogHideInfoEvent(msg);
	}
}
