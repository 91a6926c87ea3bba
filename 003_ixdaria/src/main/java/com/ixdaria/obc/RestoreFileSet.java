/*
 * Restores one backup entry (a file, folder, symbolic link or Exchange database) to a local path.
 * For each entry it decides whether to create directories, relink, skip, ask before overwriting,
 * or rebuild the file from a base job plus delta jobs. restore is the entry point: it either
 * queues post-restore or Exchange tasks, or runs preRestore and then dispatchRestore, which routes
 * to restoreSymlink, prepareDirectories or checkExistingFile and from there to restoreDelta. Much
 * of the writing is handed to FileRestoreTask2, DeltaFileRestorer and tasks queued on the shared
 * task runner. State shared across entries, such as the remembered overwrite answer and the
 * pending Exchange lists, lives in the RequestTask, while deltaCache and deltaJobs belong to this
 * instance and finishRestore deletes the cached temp files.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.LinkOptions;
import com.ixdaria.afc.util.QueuedTask;
import com.ixdaria.afc.util.SizeUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.ani.fsutil.FolderIterator;
import com.ixdaria.ani.util.LinkInfo;
import com.ixdaria.ani.util.UtilException;
import com.ixdaria.obc.core.BackupLogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

/**
 * One instance handles one RestoreFile2 entry and its target path; the RestoreSettings context,
 * task runner and event sink are shared with every other entry of the same restore.
 */
public class RestoreFileSet implements RestoreSettings
{
	/**
	 * Shared per-restore state: resources, event sink, task runner, overwrite answer, interrupt
	 * flag and pending Exchange task lists.
	 */
	protected RequestTask context;

	protected RestoreFile2 fileSetEntry;

	/**
	 * Target path; restoreDelta may replace it for ShadowProtect volumes, and getLocalPath and the
	 * temp file names follow the replaced value.
	 */
	protected File localFile;

	/**
	 * Set only by openOutputStream when there are no delta jobs.
	 */
	private File tmpFile;

	/**
	 * the key to identify the restore job.
	 */
	protected String restoreName;

	/**
	 * Holds the temp files of one entry path, named after that path; clearDeltaCache deletes them
	 * once a different path or finishRestore comes along.
	 */
	protected NamedList deltaCache;

	protected ArrayList deltaJobs = new ArrayList();

	/**
	 * When present, dispatchRestore removes the entry's normalized path from this store before
	 * restoring it.
	 */
	protected BlockDB indexStore;

	/**
	 * When present, preRestore records every path under the local folder here, and postRestore
	 * hands the store to PostRestoreFileTask.
	 */
	private BlockDB fileSetListener;

	/**
	 * Used only after context.restoreStarted is set; setOverrideTarget falls back to the entry's
	 * own target path when given null.
	 */
	private String overrideTarget = null;

	// backup ID of restore item
	private String backupId = "";

	// file path of restore item
	private String fileSetPath;

	/**
	 * Without stores, preRestore does nothing and dispatchRestore skips the index removal.
	 */
	public RestoreFileSet(RequestTask context, RestoreFile2 fileSetEntry, File localFile, String restoreName)
	{
		this(context, fileSetEntry, localFile, restoreName, null, null);
	}

	public RestoreFileSet(RequestTask context, RestoreFile2 fileSetEntry, File localFile, String restoreName, BlockDB indexStore, BlockDB fileSetListener)
	{
		this.context = context;
		this.fileSetEntry = fileSetEntry;
		this.localFile = localFile;
		this.restoreName = restoreName;
		this.indexStore = indexStore;
		this.fileSetListener = fileSetListener;
		// With a null entry, backupId stays "" and fileSetPath stays null.
		if (fileSetEntry != null)
		{
			backupId = fileSetEntry.getBackupJob();
			fileSetPath = fileSetEntry.getPath();
		}
		// Runs last, so a subclass override sees every field set here; subclass field initializers
		// have not run yet at that point.
		init();
	}

	public static Date parseDate(RestoreFile2 entry)
	{
		Date date;
		String sDate = String.valueOf(entry.getLastModified());
		// Throws NumberFormatException if the stored value is not a plain decimal number.
		long lDate = Long.parseLong(sDate);
		// Values above this threshold have 17 digits and are read as digits laid out as
		// yyyyMMddHHmmssSSS; anything at or below it is taken as milliseconds since the epoch.
		if (lDate > 19700000000000000L)
		{
			date = DebugUtil.parseDate(sDate, "yyyyMMddHHmmssSSS");
		}
		else
		{
			date = new Date(lDate);
		}
		return date;
	}

	public static Date parseFileDate(File file)
	{
		Date date;
		// Applies the same two-format rule as parseDate to the local file's time as reported by
		// FileUtil.
		String sDate = String.valueOf(FileUtil.getLastModified(file));
		long lDate = Long.parseLong(sDate);
		if (lDate > 19700000000000000L)
		{
			date = DebugUtil.parseDate(sDate, "yyyyMMddHHmmssSSS");
		}
		else
		{
			date = new Date(lDate);
		}
		return date;
	}

	public File getTmpFile()
	{
		File parent = localFile.getParentFile();
		String name = localFile.getName();
		CRC32 crc32 = new CRC32();
		// Hashes only the file name, using the platform default charset, so two files of the same
		// name in one folder get the same temp name.
		crc32.update(name.getBytes());
		// Not zero padded, so a CRC of 0x0000abcd gives "abcd" and the temp name may have fewer
		// than eight hex digits.
		String hex = Long.toHexString(crc32.getValue());
		String tmpname = "_restore" + "_" + hex + ".tmp";
		return new File(parent, tmpname);
	}

	public static File resolveRestoreFile(String restoreFilename, String selected, String restoreDir)
	{
    	return new File(resolveRestorePath(restoreFilename, selected, restoreDir));
	}

    /**
     * With an empty restoreDir the original path is returned, with slashes turned into backslashes
     * on backslash-separator systems. Otherwise the whole original path is re-rooted under
     * restoreDir. For example, on Unix, "/home/u/a" with "/r" becomes "/r/home/u/a"; on Windows,
     * "C:\data\a.txt" with "D:\r" becomes "D:\r\C_\data\a.txt".
     */
    public static String resolveRestorePath(String restoreFilename, String selected, String restoreDir)
    {
        String restoreFilename2 = restoreFilename;
        String selected2 = "";
        BackupLogger.trace("Restoring  sSelectFromDir", selected2);

        //Convert / to \\ in windows environment
        if (File.separator.equals("\\") && restoreFilename.indexOf("/") != -1)
        {
            restoreFilename2 = StringUtil.replace(restoreFilename, "/", "\\");
            selected2 = StringUtil.replace(selected2, "/", "\\");

            BackupLogger.trace("SystemInfo.IS_WINDOWS && (sRestoreFileName.indexOf(/) != -1)", "");
            BackupLogger.trace("Restoring  sRestoreFileName", restoreFilename2);
            BackupLogger.trace("Restoring  sRestoreSelected", selected2);
        }

        if ("".equals(restoreDir))//no restore directory given, hence restore to original location
        {
            BackupLogger.trace("\"\".equals(sRestoreSelected) && \"\".equals(fRestoreToDir.getPath()", "");

            return restoreFilename2;
        }
        else if ("".equals(selected2) && !"".equals(restoreDir))
        {
            if (Platform.IS_WINDOWS)
            {
                // A colon is only valid after a Windows drive letter, so the drive becomes an
                // ordinary folder name under restoreDir.
                restoreFilename2 = StringUtil.replace(restoreFilename2, ":", "_");

                //Drop a trailing backslash, e.g. c:\ becomes c_
                if (restoreFilename2.endsWith("\\"))
                {
                    restoreFilename2 = restoreFilename2.substring(0, restoreFilename2.length() - 1);
                }
            }

            //Remove a leading separator
            if (restoreFilename2.startsWith("/") || restoreFilename2.startsWith("\\"))
            {
                restoreFilename2 = restoreFilename2.substring(1);
            }

            BackupLogger.trace("\"\".equals(sRestoreSelected) && !\"\".equals(fRestoreToDir.getPath()", "");
            BackupLogger.trace("Restoring  sRestoreFileName", restoreFilename2);
            BackupLogger.trace("Restoring  sRestoreSelected", selected2);

            return joinRestorePath(restoreDir, restoreFilename2);
        }

        if (!restoreFilename2.startsWith(selected2))
        {
            if (Platform.IS_WINDOWS)
            {
                restoreFilename2 = StringUtil.replace(restoreFilename2, ":", "_");
            }

            //Remove a leading separator
            if (restoreFilename2.startsWith("/") || restoreFilename2.startsWith("\\"))
            {
                restoreFilename2 = restoreFilename2.substring(1);
            }

            BackupLogger.trace("!sRestoreFileName.startsWith(sRestoreSelected)", "");
            BackupLogger.trace("Restoring  sRestoreFileName", restoreFilename2);
            BackupLogger.trace("Restoring  sRestoreSelected", selected2);

            return joinRestorePath(restoreDir, restoreFilename2);
        }

        if (restoreFilename2.equals(selected2))
        {
            BackupLogger.trace("sRestoreFileName.equals(sRestoreSelected)", "");
            BackupLogger.trace("Restoring  sRestoreFileName", restoreFilename2);
            BackupLogger.trace("Restoring  sRestoreSelected", selected2);

            return joinRestorePath(restoreDir, FileUtil.normalizePath(selected2));
        }

        // path = replacing the selected part with the target dir
        String sRelativePath = restoreFilename2.substring(selected2.length());

        if (sRelativePath.startsWith("/") || sRelativePath.startsWith("\\"))
        {
            sRelativePath = sRelativePath.substring(1);
        }

        BackupLogger.trace("sRelativePath.startsWith(/) || sRelativePath.startsWith(\\)", "");
        BackupLogger.trace("Restoring  sRestoreFileName", restoreFilename2);
        BackupLogger.trace("Restoring  sRestoreSelected", selected2);

        return joinRestorePath(restoreDir, sRelativePath);
    }

    /**
     * Splits on both slash and backslash and throws IllegalArgumentException if any segment is
     * exactly "..". For example, "a/../b" is rejected, while "a..b" and "a/.b" pass. The result is
     * plain string concatenation with the platform separator.
     */
    private static String joinRestorePath(String restoreDir, String relativePath)
    {
        String[] segments = relativePath.split("[/\\\\]");
        for (int i = 0; i < segments.length; i++)
        {
            if ("..".equals(segments[i]))
            {
                throw new IllegalArgumentException("Restore path leaves the restore directory: " + relativePath);
            }
        }
        return (restoreDir + File.separator + relativePath);
    }

	public void restore() throws AbortException, InterruptedException
	{
		// Folders take one of three routes: an Exchange database becomes a single task, a folder
		// PostRestoreFileTask accepts goes straight to postRestore, and any other folder runs the
		// normal pre and dispatch steps.
		if (fileSetEntry.isFolder())
		{
			if (ExchangeRestoreTask.isExchangeDatabase(context, fileSetEntry)) // Exchange databases are restored as a single entry instead of a folder
			{
				ExchangeRestoreTask task = new ExchangeRestoreTask(context, fileSetEntry, restoreName, localFile);

				// For DAG versions the task is queued at once; for other versions it waits in two
				// parallel lists until an Exchange writers entry flushes them.
				if (MSExchangeBackupManager.isDAGVersion(context.backupSet.getExchangeVersion())) {
					context.taskRunner.addTask(task, "[PostRestoreExchangeTask] " + restoreName);
				}
				else { // queued later behind the regular file tasks
					context.pendingExchangeTasks.add(task);
					context.pendingExchangeTaskNames.add("[PostRestoreExchangeTask] " + restoreName);
				}
			}
			else if (PostRestoreFileTask.isRestorable(context, fileSetEntry))
			{
				postRestore();
			}
			else
			{
				preRestore();
				dispatchRestore();
			}
		}
		else
		{
			preRestore();
			dispatchRestore();
			// Now the regular files are queued up; append the pending Exchange restore tasks behind them.
			if (ExchangeRestoreTask.isExchangeWriters(context, fileSetEntry))
			{
				for (int idx = 0; idx < context.pendingExchangeTaskNames.size(); idx++)
				{
					ExchangeRestoreTask task = (ExchangeRestoreTask) context.pendingExchangeTasks.get(idx);
					String restoreName = (String) context.pendingExchangeTaskNames.get(idx);
					context.taskRunner.addTask(task, restoreName);
				}
			}
		}
	}

	public RestoreFileTask2 newRestoreTask(RestoreFile entry, File base, File output, String taskName, boolean destFileExist)
	{
		return new RestoreFileTask2(context, entry, this, base, output, taskName, destFileExist);
	}

	protected void preRestore()
	{
		if (fileSetListener == null)
		{
			return;
		}
		try
		{
			// Walks every path under the local folder before anything is restored, so the listener
			// holds the pre-restore contents.
			FolderIterator itor = FolderIterator.open(localFile.getAbsolutePath(), context.core.isApplet());
			try
			{
				while (itor.hasNext())
				{
					String absPath = FileUtil.normalizePath((String) itor.next());

					SimpleKey key = new SimpleKey(absPath);
					// Only the key carries information; the row value is empty.
					SimpleRow row = new SimpleRow("");
					fileSetListener.putRow(key, row);
				}
			}
			finally
			{
				itor.close();
			}
		}
		catch (Throwable e)
		{
			IOException ex = new IOException("[RestoreFileSet.preRestore] Unexpected error. " + e.getMessage());
			ex.initCause(e);
			throw sneakyThrow(ex);
		}
	}

	protected void postRestore()
	{
		try
		{
			// Receives the listener filled by preRestore; it is null when this set was built with
			// the four-argument constructor.
			PostRestoreFileTask task = new PostRestoreFileTask(context, fileSetEntry, restoreName, localFile, fileSetListener);
			final String sname = "[PostRestoreFileTask] " + restoreName;
			context.taskRunner.addTask(task, sname);
		}
		catch (Throwable e)
		{
			IOException ex = new IOException("[RestoreFileSet.postRestore] Unexpected error. " + e.getMessage());
			ex.initCause(e);
			throw sneakyThrow(ex);
		}
	}

	protected void createDir(RestoreFile entry)
	{
		// create directory
		context.eventSink.logInfo(context.res.getMessage("RESTORE_MGR_CREATE_DIR", localFile.getAbsolutePath()));

		context.eventSink.logStatus(context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", context.res.getMessage(context.actionMsgKey)), getTaskName(), 0);
		FileUtil.mkdirs(localFile, true);
		// The entry's stored value is parsed and passed directly as the new time, after the
		// directory exists; a nonexistent folder could not take a timestamp.
		FileUtil.setLastModified(localFile, Long.parseLong(entry.getLastModified())); // restore the last modified time of the new folder
	}

	protected boolean isDirExisting(RestoreFile entry)
	{
		return FileUtil.exists(localFile);
	}

	public OutputStream openOutputStream() throws IOException
	{
		OutputStream out;

		/**
		 * prepare output file. there is no delta job. restore latest file
		 */
		if (deltaJobs.size() == 0)
		{
			tmpFile = getTmpFile();
			out = RestoreOutputStream.open(tmpFile.getAbsolutePath());
		}
		/**
		 * there are delta job. restore directly to local
		 */
		else
		{
			out = RestoreOutputStream.open(localFile.getAbsolutePath());
		}
		return out;
	}

	protected void dispatchRestore() throws AbortException, InterruptedException
	{
		// Removes the entry's key only if findRow finds it; a missing key is not an error.
		if (indexStore != null)
		{
			String absPath = FileUtil.normalizePath(fileSetEntry.getPath());
			SimpleKey key = new SimpleKey(absPath);
			SimpleRow row = (SimpleRow) indexStore.findRow(key);
			if (row != null)
			{
				indexStore.deleteKey(key);
			}
		}
		
		// Special link types go to restoreSymlink, type "T" entries become directories, and
		// everything else is handled as a file.
		if (KeyCodes.isSpecialKey(fileSetEntry.getFsObjectType())) // symbolic
		{
			// prepare for symlink
			restoreSymlink(fileSetEntry, context.backupSet, localFile, getTaskName());
		}
		else if ("T".equals(fileSetEntry.getType()))
		{
			prepareDirectories();
		}
		else
		{
			checkExistingFile();
		}
	}

	protected void checkExistingFile() throws AbortException, InterruptedException
	{
		// A missing local file skips every check and goes straight to restoreDelta.
		if (FileUtil.exists(localFile))
		{
			// Check if local file match original file:
			// 1. Last modified date and 2. length of file

			Date backupLastDate = parseDate(fileSetEntry);

			Date localLastDate = parseFileDate(localFile);

			String file = localFile.getAbsolutePath();

			// Defaults to 1 when no link information is returned, so only a reported link type of
			// exactly 2 lets the comparison go ahead; any other type is logged as an error and
			// skipped.
			int linkType = 1;

			LinkInfo linkInfo = FileUtil.getLinkInfo(file, false);
			if (linkInfo != null)
			{
				linkType = linkInfo.getLinkType();
			}
			if (linkType != 2)
			{
				String message = context.res.getMessage("FILE_EXIST_WITH_DIFF_TYPE", file);
				context.eventSink.logError(message);
				context.eventSink.logStatus(message, file, -1);
				return;
			}

			// Both the exact millisecond time and the length must match. For example, equal times
			// but a local length of 100 against an original size of 120 count as different and
			// lead to the overwrite prompt.
			boolean isSame = localLastDate.getTime() == backupLastDate.getTime() && localFile.length() == fileSetEntry.getOrgFileSize() ? true : false;

			if (isSame)
			{
				if (PostRestoreFileTask.isRestorable(context, fileSetEntry))
				{
					postRestore();
				}
				else
				{
					String message = context.res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", localFile.getAbsolutePath());
					context.eventSink.logInfo(message);
					context.eventSink.logStatus(message, "", -1);
				}
				return;
			}
			else
			{
				// A false answer has already been reported by skipRestore inside confirmOverwrite.
				if (!confirmOverwrite(localFile.getAbsolutePath(), fileSetEntry.getTotalSize()))
				{
					return;
				}
			}
		}
		restoreDelta();
	}

	// restore file
	protected void restoreDelta() throws AbortException, InterruptedException
	{
		// The replaced localFile is used for every later step, including the parent directory and
		// the temp file names.
		if (ShadowProtectVolume.isMatchingVolume(context.sessionOwner.getPlatform(), localFile))
		{
			localFile = ShadowProtectVolume.deleteParentDir(localFile);
		}

		// A cache built for a different entry path is emptied and its temp files deleted before a
		// new cache is started for this path.
		if (deltaCache != null && !deltaCache.getName().equals(fileSetEntry.getPath()))
		{
			clearDeltaCache();
		}

		if (deltaCache == null)
		{
			deltaCache = new NamedList(fileSetEntry.getPath());
		}

		RestoreFile basefile = null;
		File outputfile;

		ArrayList list = fileSetEntry.getFiles();
		File parentDir = localFile.getParentFile();
		context.eventSink.setTotalSize(Long.valueOf(fileSetEntry.getTotalSize()));

		outputfile = null; // output file

		context.eventSink.logInfo(context.res.getMessage(context.progressMsgKey, getLocalPath(), SizeUtil.toReadableSize(fileSetEntry.getTotalSize())));
		context.eventSink.logStatus(context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", context.res.getMessage(context.actionMsgKey)), getLocalPath(), 0);

		// A broken chain is reported before any directory is created or job classified.
		if (checkJobChain(list) == false)
		{
			String msg = context.res.getMessage("DELTA_CORRUPT");

			String centerMsg = context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", msg, getLocalPath());

			context.eventSink.logError(centerMsg);
			context.eventSink.logStatus(msg, getLocalPath(), -1);
			return;
		}

		FileUtil.ensureDirectory(parentDir);

		/**
		 * prepare delta jobs and original job create delta job list
		 */
		for (int i = 0; i < list.size(); i++)
		{
			if (context.interrupted)
			{
				throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
			}

			RestoreFile job = (RestoreFile) list.get(i);
			if (!("D".equals(job.getType())) && !("I".equals(job.getType())))
			{
				basefile = job;

				outputfile = getDeltaTmpFile(job.getBackupJob()); // temp file
			}
			else
			{
				deltaJobs.add(job);
			}
		}

		if (basefile == null) // delta corrupt
		{
			String msg = context.res.getMessage("DELTA_CORRUPT");
			String centerMsg = context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", msg, getLocalPath());
			context.eventSink.logError(centerMsg);
			context.eventSink.logStatus(msg, getLocalPath(), -1);
			return;
		}

		/**
		 * restore original job
		 */
		if (deltaJobs.size() != 0)
		{
			// With deltas, the base job is restored into the per-job temp file (flag true) instead
			// of the local file, so the merge can build the final file from it.
			FileRestoreTask2 restoreTask = new FileRestoreTask2(context, this, basefile, outputfile, null, true);

			restoreTask.restore();

			DeltaFileRestorer restorer = new DeltaFileRestorer(context, this, deltaJobs);

			ArrayList deltaTmpFiles = restorer.restoreDeltaFiles();

			// wait up to 5 times 5 seconds for the restore file task to start
			for (int attempt = 0; attempt < 5; attempt++)
			{
				// Polls at most five times, five seconds apart, for a RestoreFileTask2 keyed by
				// restoreName. It stops early on a match and otherwise goes on after about 25
				// seconds without one.
				if (hasRunningTask())
				{
					break;
				}
				else
				{
					Thread.sleep(5000);
				}
			}

			// The merge runs on the task runner after the restore tasks queued ahead of it,
			// combining the delta temp files with the base output.
			DeltaMergeTask mergeTask = new DeltaMergeTask(context, this, deltaTmpFiles, outputfile, restoreName);

			context.taskRunner.addTask(mergeTask, "[MergeDeltaTask] " + restoreName);

			if (context.interrupted)
			{
				throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
			}
		}
		else
		{
			if (context.interrupted)
			{
				throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
			}

			// System backup files get no temp output, so the task receives only the local file.
			if (MsWindowsSystemBackup.isSystemBackupFile(context.sessionOwner.getPlatform(), localFile))
			{
				outputfile = null;
			}

			FileRestoreTask2 restoreTask = new FileRestoreTask2(context, this, basefile, outputfile, localFile, false);

			restoreTask.restore();
		}

		// Runs for both the delta and plain paths, but not after the early returns for a corrupt
		// chain.
		postRestore();
	}

	public RestoreFile2 getFileSetEntry()
	{
		return fileSetEntry;
	}

	public String getRestoreName()
	{
		return this.restoreName;
	}

	public File getLocalFile()
	{
		return this.localFile;
	}

	protected void prepareDirectories() throws AbortException
	{
		// Unchecked folder entries create nothing.
		if (!fileSetEntry.isChecked())
		{
			return;
		}

		ArrayList list = fileSetEntry.getFiles();
		RestoreFile entry = null;
		for (int j = 0; j < list.size(); j++)
		{
			if (context.interrupted)
			{
				throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
			}
			entry = (RestoreFile) list.get(j);
			// The first entry the backup set excludes ends the whole method, not just that entry.
			if (!context.backupSet.isIncluded(entry))
			{
				return;
			}

			boolean dirExisted = isDirExisting(entry);
			if (dirExisted)
			{
				String file = localFile.getAbsolutePath();
				// Defaults to 1 when no link information exists, so an existing path is accepted
				// only when its link type is reported as 0.
				int linkType = 1;

				LinkInfo linkInfo = FileUtil.getLinkInfo(file, false);
				if (linkInfo != null)
				{
					linkType = linkInfo.getLinkType();
				}

				if (linkType != 0)
				{
					String message = context.res.getMessage("FILE_EXIST_WITH_DIFF_TYPE", getLocalPath());
					context.eventSink.logError(message);
					context.eventSink.logStatus(message, file, -1);
					return;
				}
			}
			else
			{
				BackupLogger.debug("RestoreFileBackupSet", "createDir mkdirs", localFile.getAbsolutePath());
				createDir(entry);
			}
		}
		return;
	}

	/**
	 * Restores a symbolic link entry.
	 * 
	 * @param entry
	 * @param set
	 * @param localFile
	 * @param monitor
	 */
	private void restoreSymlink(RestoreFile2 entry, RestoreSet set, File localFile, String monitor)
	{
		try
		{
		    // Every skip path reports progress as -1 for all three counters, so the item still
		    // counts as handled.
		    if (context.core.isApplet()) // we can't restore symlink on applet environment now
		    {
		        String message = context.res.getMessage("APPLET_RESTORE_SKIP_LINK_MSG", monitor);
		        context.eventSink.logWarning(message);
		        context.eventSink.logStatus(message, "", -1);
		        context.eventSink.updateProgress(new Long(-1), new Long(-1), new Long(-1));
		        return;
		    }

			if (!isLinkTypeEnabled(entry.getFsObjectType()))
			{
				String msg = context.res.getMessage("LINK_INVALID_PLATFORM_MSG", monitor);
				context.eventSink.logInfo(msg);
				context.eventSink.logStatus(msg, "", -1);
				context.eventSink.updateProgress(new Long(-1), new Long(-1), new Long(-1));
				return;
			}

			String filePermission = entry.getFilePermission();

			// Types 49 and 34 are always removed and recreated, with no target comparison and no
			// overwrite prompt.
			if (entry.getFsObjectType() == 49 || entry.getFsObjectType() == 34)
			{

				if (FileUtil.exists(localFile))
				{
					// remove the existing file before relinking
					FileUtil.delete(localFile);
				}

				context.eventSink.logInfo(context.res.getMessage("RESTORE_MGR_CREATE_LINK", localFile.getAbsolutePath()));

				String msg = context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", context.res.getMessage("RESTORE_MGR_CREATE_LINK", localFile.getAbsolutePath()));

				context.eventSink.logStatus(msg, localFile.getAbsolutePath(), 0);

				FileUtil.createLink(entry.getFsObjectType(), localFile.getAbsolutePath());
				return;
			}
			else // normal symlink
			{
				/**
				 * compare the symbolic link info and the existing file
				 */
				boolean linkExist = false;
				// An existing path must have the same link type as the entry. Its target is
				// compared with overrideTarget once the restore has started, or with the backed-up
				// target before that.
				if (FileUtil.exists(localFile))
				{

					String file = localFile.getAbsolutePath();

					int linkType = 1;

					LinkInfo linkInfo = FileUtil.getLinkInfo(file, false);
					if (linkInfo != null)
					{
						linkType = linkInfo.getLinkType();
					}

					if (linkType != entry.getFsObjectType())
					{
						String msg = context.res.getMessage("FILE_EXIST_WITH_DIFF_TYPE", file);
						context.eventSink.logError(msg);
						context.eventSink.logStatus(msg, file, -1);
						return;
					}

					if (linkInfo == null || linkInfo.FileSystemObjectTargetPath() == null)
					{
						linkExist = false;
					}
					else
					{
						String targetPath = linkInfo.FileSystemObjectTargetPath();
						if (targetPath != null)
						{
							if (context.restoreStarted)
							{
								linkExist = targetPath.equals(overrideTarget);
							}
							else
							{
								linkExist = targetPath.equals(entry.getFsObjectTargetPath());
							}
						}
						else
						{
							linkExist = false;
						}
					}

					if (!linkExist)
					{
						// A refused overwrite returns here, leaving the existing link untouched.
						if (!confirmOverwrite(localFile.getAbsolutePath(), entry.getTotalSize()))
						{
							return;
						}
						// delete it if not the same so to relink
						localFile.delete();
						linkExist = false;
					}

				}

				// warn if the link target does not exist
				try
				{

					// Only a warning is produced; a missing target does not stop the link from
					// being created, and runtime failures while checking it are ignored.
					if (!context.restoreFlag)
					{
						String targetPath = entry.getFsObjectTargetPath();
						if (!"".equals(targetPath))
						{
							File fTargetPath = new File(targetPath);
							if (!FileUtil.exists(fTargetPath))
							{
								String msg = context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", context.res.getMessage("SKIP_LINK_TARGET_MSG"));

								context.eventSink.logInfo(context.res.getMessage("BS_GENERAL_MSG", msg, monitor + " -> " + targetPath));
								context.eventSink.logStatus(msg, monitor + " -> " + targetPath, -1);
							}
						}
					}
				}
				catch (RuntimeException e)
				{
					// ignored
				}

				/**
				 * if linked, only set the time stamp when allowed; otherwise report the file as unchanged.
				 */
				if (FileUtil.exists(localFile) && linkExist)
				{
					// Reads as: empty permission, null permission, or both link-time options off.
					// In any of these cases the matching link is reported unchanged; otherwise
					// only its time is reset from the backup.
					if ("".equals(filePermission) || filePermission == null || !LinkOptions.setLinkTime && !context.preserveLinkTime)
					{
					    String msg = context.res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", localFile.getAbsolutePath());
	                    context.eventSink.logInfo(msg);
	                    context.eventSink.logStatus(msg, "", -1);
	                    context.eventSink.updateProgress(new Long(-1), new Long(-1), new Long(-1));
	                    return;
					}
					else {
					    FileUtil.setLastModified(localFile, parseDate(entry).getTime()); // fix last modified date of symbolic link
					    return;
					}
				}

				File parent = localFile.getParentFile();
				// A path can still exist here only if deleting it failed, so the link is then
				// built under "_" + name + optionName + ".tmp" in the same folder rather than over
				// the existing file.
				File tmplocalFile = localFile.exists() ? new File(parent, "_" + localFile.getName() + context.optionName + ".tmp") : localFile;
				String local = tmplocalFile.getAbsolutePath();

				/**
				 * create link file.
				 */
				context.eventSink.logInfo(context.res.getMessage("RESTORE_MGR_CREATE_LINK", localFile.getAbsolutePath()));
				String msg = context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", context.res.getMessage("RESTORE_MGR_CREATE_LINK", localFile.getAbsolutePath()));
				context.eventSink.logStatus(msg, localFile.getAbsolutePath(), 0);

				FileUtil.mkdirs(parent, true);

				String targetPath = entry.getFsObjectTargetPath();

				// overrideTarget replaces the backed-up target only after the restore has started
				// and only when it is set.
				if (context.restoreStarted)
				{
					if (overrideTarget != null)
					{
						targetPath = overrideTarget;
					}
				}

				// Creating the link on disk is queued rather than done inline, and the task is
				// given both the final and the temporary path.
				RestoreSymlinkOnFilesystemTask symlinkTask = new RestoreSymlinkOnFilesystemTask(entry.fsObjectType, local, targetPath, overrideTarget, context, localFile, tmplocalFile, entry, filePermission);

				context.taskRunner.addTask(symlinkTask, "[restore symlink : " + local + " -->" + targetPath + "]");

				return;
			}
		}
		catch (Exception e)
		{
			// Exceptions are rethrown as they are, unchecked, so the caller sees the original
			// type.
			if (RestoreListCmd.debug)
			{
				e.printStackTrace();
			}
			throw sneakyThrow(e);
		}
		catch (Throwable e)
		{
			// Non-Exception throwables such as errors are turned into an Exception whose message
			// carries the class name, message and full stack trace text.
			if (RestoreListCmd.debug)
			{
				e.printStackTrace();
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			throw sneakyThrow(new Exception(e.getClass().getName() + ":" + e.getMessage() + "\n" + sw.toString()));
		}
	}

	/**
	 * check current os type with link type.
	 */
	private static boolean isLinkTypeEnabled(byte linkType)
	{
		boolean isSupported;
		// Maps each link code to a platform capability flag. Codes 17 and 18 need Windows but not
		// NT, 2000, XP, 2003 or ME, and any unlisted code is unsupported.
		if (linkType == 16)
		{
			isSupported = Platform.SUPPORTS_ID_LINK;
		}
		else if (linkType == 17 || linkType == 18)
		{
			isSupported = Platform.IS_WINDOWS && !(Platform.IS_WINDOWS_NT || Platform.IS_WINDOWS_2000 || Platform.IS_WINDOWS_XP || Platform.IS_WINDOWS_2003 || Platform.IS_WINDOWS_ME);
		}
		else if (linkType == 49 || linkType == 50)
		{
			isSupported = Platform.SUPPORTS_JUNCTION;
		}
		else if (linkType == 34 || linkType == 33)
		{
			isSupported = Platform.SUPPORTS_MOUNT_VOLUME;
		}
		else
		{
			isSupported = false;
		}

		return isSupported;
	}

	protected void clearDeltaCache()
	{
		// Requires a non-null deltaCache; finishRestore checks this and restoreDelta only calls it
		// on a cache it found.
		ArrayList tps = deltaCache.getEntries();
		for (int i = 0; i < tps.size(); i++)
		{
			FileMapping temp = (FileMapping) tps.get(i);
			FileUtil.delete(temp.getFile());
		}
		deltaCache = null;
	}

	/**
	 * rethrows the exception if it is from gzip decompression
	 */
	public static void checkGzipError(Exception ex)
	{
		String msg = ex.getMessage();
		// Parsed as: a NotInGZIPFormatException, or an IOException whose non-null message contains
		// "NotInGZipFormat". Every other exception returns normally so the caller can go on.
		if (ex instanceof UtilException.NotInGZIPFormatException || ex instanceof IOException && ((msg != null) && msg.indexOf("NotInGZipFormat") != -1))
		{
			throw sneakyThrow(ex);
		}
	}

	/**
	 * ask user if local file should be overwritten. user can select overwriting current file/all existing file/skip/skip all or abort.
	 */
	protected boolean confirmOverwrite(String filename, long totalSize) throws AbortException
	{
		// Answers remembered in context.overwriteAnswer apply to every later entry: 3 overwrites
		// all and 5 skips all, both without asking.
		if (context.overwriteAnswer == 3)
		{
			return true;
		}
		else if (context.overwriteAnswer == 5)
		{
			// The skip records this entry's sizes rather than values derived from the filename
			// argument.
			skipRestore(filename, fileSetEntry.getTotalSize(), fileSetEntry.getOrgFileSize());
			return false;
		}

		// Option 2 overwrites once and 4 skips once, while 3 and 5 also store the answer. Anything
		// else, including -1 when no dialog exists, aborts the restore.
		int selected_option = askOverwrite(filename);
		if (selected_option == 2)
		{
			return true;
		}
		else if (selected_option == 3)
		{
			context.overwriteAnswer = 3;
			return true;
		}
		else if (selected_option == 4)
		{
			skipRestore(filename, fileSetEntry.getTotalSize(), fileSetEntry.getOrgFileSize());
			return false;
		}
		else if (selected_option == 5)
		{
			context.overwriteAnswer = 5;
			skipRestore(filename, fileSetEntry.getTotalSize(), fileSetEntry.getOrgFileSize());
			return false;
		}
		else
		{
			throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
		}
	}

	/**
	 * ask user to overwrite the duplicate filename
	 * 
	 * @param duplicateFile
	 * @return selected option
	 */
	private int askOverwrite(String duplicateFile)
	{
		return showConfirmDialog(-1, context.res.getMessage("CONFIRM_DIALOG_TITLE"), context.res.getMessage("CONFIRM_FOUND_DUPLICATE"), duplicateFile, context.res.getMessage("CONFIRM_ASK_OVERWRITE"));
	}

	/**
	 * show confirm dialog.
	 * 
	 * @param buttons
	 * @param dialogTitle
	 * @param headerMsg
	 * @param detaiMsg
	 * @param option
	 * @return selected option, or -1 if there is no dialog
	 */
	private int showConfirmDialog(final int buttons, final String dialogTitle, final String headerMsg, final String detaiMsg, final String option)
	{
		// Without a dialog, -1 is returned, which confirmOverwrite treats as abort.
		if (context.CONFIRM_DIALOG == null)
		{
			return -1;
		}

		// The answer is read back from the dialog after reporting, so this call relies on
		// reportStatus returning only once the user has chosen.
		context.CONFIRM_DIALOG.reportStatus(buttons, dialogTitle, headerMsg, detaiMsg, option);
		return context.CONFIRM_DIALOG.getStatusCode();
	}

	/**
	 * check the base file consistency
	 */
	boolean checkJobChain(ArrayList entries2)
	{
		// Each entry after the first must name the previous entry's full backup job as its
		// in-backup job or as its backup job. For example, if the first entry's full job is j1, a
		// second entry with in-backup job j1 passes, while one naming neither fails. An empty list
		// returns true.
		String prevInBackupJob = "";
		boolean hasCurrent = false;
		for (int i = 0; i < entries2.size(); i++)
		{
			RestoreFile entry = (RestoreFile) entries2.get(i);

			if (i != 0 && !prevInBackupJob.equals(entry.getInBackupJob()) && !prevInBackupJob.equals(entry.getBackupJob()))
			{
				return false;
			}

			prevInBackupJob = entry.getFullBackupJob();

			// Compares case-insensitively, so a second "current" or "CURRENT" job also makes the
			// chain invalid.
			if ("Current".toLowerCase().equals(entry.getBackupJob().toLowerCase()))
			{
				if (hasCurrent)
				{
					return false; // too many "Current". Invalid

				}
				hasCurrent = true;
			}
		}
		return true;
	}

	/**
	 * Hook run at the end of the constructor; it does nothing here.
	 */
	protected void init()
	{
	}

	protected void skipRestore(String file, long skipBytes, long transBytes)
	{
		/**
		 * prepare event sink.
		 */
		String msg = context.res.getMessage("BS_GENERAL_MSG", context.skippedLabel, file);
		context.eventSink.logWarning(msg);
		context.eventSink.logStatus(context.skippedLabel, file, -1);
		// The first flag is false and the second true; both sizes come from the caller.
		context.updateRestoreStats(false, true, skipBytes, transBytes);
	}

	public void finishRestore() throws IOException
	{
		// Deletes any remaining delta temp files before the final task step runs.
		if (deltaCache != null)
		{
			clearDeltaCache();
		}
		RestoreFileTask2 task = new RestoreFileTask2(context, this);
		task.resolvePort(context.optionName);
	}

	/**
	 * Return delta temporary file.
	 * <p>
	 * File name convention:
	 * <p>
	 * prefix('_restore_') + CRC32 of the path in hex + '_' + job id + extension('.tmp')
	 * 
	 * @param postfix
	 *        job id of backup job
	 * @return delta temporary file
	 */
	public File getDeltaTmpFile(String postfix)
	{
		try
		{
			File parentfile = localFile.getParentFile();

			CRC32 crc32 = new CRC32();
			// Hashes the entry's backed-up path, not the local name, in UTF-16 (which Java encodes
			// with a byte order mark). The job id suffix gives each job of one entry its own temp
			// file.
			crc32.update(fileSetEntry.getPath().getBytes("UTF-16"));
			String hex = Long.toHexString(crc32.getValue());

			String tmpname = "_restore" + "_" + hex + "_" + postfix + ".tmp";

			return new File(parentfile, tmpname);

		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-16 is a charset every Java runtime must support, so this exception is only
			// wrapped for the compiler.
			RuntimeException ex = new RuntimeException("[RestoreFileSEt.getDeltaTmp] UnsupportedEncodingException");
			ex.initCause(e);
			throw ex;
		}
	}

	public String getLocalPath()
	{
		return localFile.getAbsolutePath();
	}

	public String getTaskName()
	{
		return restoreName;
	}

	public void setOverrideTarget(String overrideTarget)
	{
		// A null argument resets to the entry's own target path, so after this call overrideTarget
		// is null only if the entry's target is null.
		this.overrideTarget = overrideTarget != null ? overrideTarget : fileSetEntry.getFsObjectTargetPath();
	}

	/**
	 * Checks if a restore task for this item is already queued or running.
	 * 
	 * @return boolean indicate whether there are any <code>RestoreFileTask2</code> running with <code>restoreName</code>
	 *         as the key
	 */
	protected boolean hasRunningTask()
	{
		List taskList = context.taskRunner.getTasks();
		for (int j = 0; j < taskList.size(); j++)
		{
			Object pop = taskList.get(j);
			// Matches only RestoreFileTask2 instances whose resolveHost equals restoreName; the
			// scan stops at the first match.
			if (pop instanceof RestoreFileTask2 && ((RestoreFileTask2) pop).resolveHost().equals(this.restoreName))
			{
				return true;
			}
		}
		return false;
	}

	public String getBackupId()
	{
		return backupId;
	}

	public String getFileSetPath()
	{
		return fileSetPath;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so a checked exception passes unchanged. The
		// declared return type lets callers write "throw sneakyThrow(...)", so the compiler treats
		// that line as a throw.
		throw (T) thrown;
	}
}

