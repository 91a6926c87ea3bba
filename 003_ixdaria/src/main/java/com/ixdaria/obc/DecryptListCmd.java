/*
 * Reads the contents of a decrypt set folder and lists them for browsing and decryption.
 * listBackupSets and findBackupSet scan numeric job folders and pair them with configured backup
 * sets. The date and time-slot methods turn yyyy-MM-dd-HH-mm-ss job folder names into a
 * newest-first date list and into per-date slots. collectFiles and queryFiles open a backup set
 * through AppConfig.fileStorage and convert each listed BackupFile to a RestoreFile; collectFiles
 * releases the set in a finally block. getDecryptFileInfo and buildFileInfo gather one file's
 * version chain and link each version to the entry after it, while the static currentListTask lets
 * stopDecryptList reach the last background list task started.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.Utility;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.FileIo;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Utility methods to access decrypt set contents.
 */

public class DecryptListCmd implements BackupConstants
{
	private final static ObcRes res = AppConfig.getObcRes();

	/**
	 * Set by both start methods and read by stopDecryptList; a new start replaces the reference,
	 * so only the latest task can be stopped here.
	 */
	private static DeleteLocalBackupFile currentListTask = null;

	private static String placeholder = "l\uffff";

	/**
	 * Read once when the class loads; any letter case of "true" in this system property turns on
	 * the report files written in getDecryptFileInfo.
	 */
	private static final boolean debugEnabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.action.DecryptListCmd.debug"));

	private static Comparator fileOrderComparator = new FileFirstComparator();

	private static Comparator nameComparator = new ReverseNameComparator();

	/**
	 * Public so callers can sort date lists the same way buildDateListFromPath does.
	 */
	public static final Comparator dateComparator = new ReverseDateComparator();

	public static RestoreItemVector listBackupSets(AppConfig appConfig, String decryptSetPath)
	{
		RestoreItemVector items = new RestoreItemVector(100, 100);

		ArrayList backupSets = new ArrayList();
		if (appConfig.getBackupSetList() != null)
		{
			backupSets = appConfig.getBackupSetList().getBackupSets();
		}

		ArrayList jobHistoryList = new ArrayList();
		File rootDir = new File(decryptSetPath);
		// listFiles returns null when the path is not a readable directory; the loop test treats
		// that as no entries, and the result is then empty.
		File list[] = rootDir.listFiles();

		for (int i = 0; (list != null) && (i < list.length); i++)
		{
			if (list[i].isDirectory())
			{
				String isDirName = list[i].getName();
				try
				{
					// Only folders whose names parse as a long are job folders; any other name
					// throws and is skipped.
					Long.valueOf(isDirName);
				}
				catch (Exception e)
				{
					continue;
				}
				jobHistoryList.add(isDirName);
			}
		}

		Iterator it = jobHistoryList.iterator();

		while (it.hasNext())
		{
			BackupSetEntry bsEntry = null;
			String jobid = (String) it.next();

			// A configured backup set with the same id as the folder name takes priority over
			// reading the set info from disk.
			Iterator tmp = backupSets.iterator();
			while (tmp.hasNext())
			{
				BackupSet bs = (BackupSet) tmp.next();
				if (jobid.equals(bs.getId()))
				{
					bsEntry = new BackupSetEntry(bs, rootDir.getAbsolutePath());
					break;
				}
			}
			if (bsEntry != null)
			{
				/* do nothing */
			}
			else
			{
				// The set info is read from the folder above rootDir. If that fails, a placeholder
				// entry of type FILE keeps the job in the list.
				try
				{
					bsEntry = DecryptSetInfo.readDecryptSetInfo(rootDir.getParent(), jobid);
				}
				catch (Exception ex)
				{
					bsEntry = new BackupSetEntry("", jobid, "FILE", "", rootDir.getAbsolutePath());
				}
			}
			// One entry per numeric folder, in the order File.listFiles returned them.
			items.addItem(bsEntry);
		}

		return items;
	}

	public static BackupSetEntry findBackupSet(AppConfig appConfig, String filePath, String backupSetType)
	{
		RestoreItemVector bsEntries = listBackupSets(appConfig, filePath);

		for (int i = 0; i < bsEntries.size(); i++)
		{
			BackupSetEntry bs = (BackupSetEntry) bsEntries.get(i);
			// Returns the first scanned entry whose type equals backupSetType. With no match, a
			// new entry built from backupSetType and filePath is returned, so the result is never
			// null.
			if (bs.getType().equals(backupSetType))
			{
				return bs;
			}
		}
		return new BackupSetEntry("", backupSetType, "FILE", "", filePath);
	}

	/**
	 * List all sub-folders (with date information) under a given backup set
	 */
	public static Collection listDateFolders(FileDecryptSet restoreSet) throws FileListException
	{
		return listDateFolderNames(getBackupSetFilesPath(restoreSet));
	}

	/**
	 * List all sub-folders (with date information) under the given folder
	 */
	public static Collection listDateFolderNames(String decryptSetTree) throws FileListException
	{
		return BackupSetBasic.listJobNames(null, new File(decryptSetTree));
	}

	/**
	 * List all sub-folders (with date information) under the folder specified with the given
	 * pattern.
	 */
	public static Collection listDateFolderEntries(String path, String pattern) throws FileListException
	{
		return BackupSetBasic.listJobNamesForPath(null, path, pattern);
	}

	/**
	 * List all date in yyyy-MM-dd form for the specified backup set
	 */
	public static NameVector buildDateListFor(FileDecryptSet restoreSet) throws FileListException
	{
		return buildDateListFromPath(getBackupSetFilesPath(restoreSet));
	}

	public static NameVector buildDateListFromPath(String backupSetFilesPath) throws FileListException
	{
		NameVector v = new NameVector(10, 100);
		Collection folders = listDateFolderNames(backupSetFilesPath);
		Iterator it = folders.iterator();
		while (it.hasNext())
		{
			String s = (String) it.next();
			// Only names that parse as yyyy-MM-dd-HH-mm-ss count. Several jobs on one day collapse
			// into one date: substring(0, 10) keeps just the yyyy-MM-dd part, and an entry already
			// in the list is skipped.
			if (DebugUtil.parseDate(s, "yyyy-MM-dd-HH-mm-ss") == null)
			{
				continue;
			}

			s = s.substring(0, 10);
			NameEntry entry = new NameEntry(s);
			if (!v.contains(entry))
			{
				v.add(entry);
			}
		}

		// If there is no backup, put Current as the only one for now.
		if (v.size() == 0)
		{

			v.addName("Current");

		}
		// dateComparator compares names in reverse, so these fixed-width dates come out newest
		// first.
		Collections.sort(v, dateComparator);
		return v;
	}

	/**
	 * List all time in HH-MM-SS form for the specified date, each time slot start at in each HH-MM-
	 * SS form.
	 */
	public static PairVector listTimeSlots(FileDecryptSet restoreSet, String date) throws FileListException
	{
		PairVector v = new PairVector(10, 100);
		// Current gets a single slot covering the whole day and no folder lookup.
		if ("Current".equals(date))
		{
			final String allSlot = "24-00-00";
			v.addPair(date, allSlot);
			return v;
		}
		Collection folders = listDateFolders(restoreSet);
		Iterator it = folders.iterator();
		while (it.hasNext())
		{
			String s = (String) it.next();
			if (s.startsWith(date))
			{
				// substring(11) drops the yyyy-MM-dd prefix and the hyphen after it, leaving
				// HH-mm-ss. Each pair holds the full folder name and that time.
				String time = s.substring(11);
				v.addPair(date + "-" + time, time);
			}
		}
		// The extra 24-00-00 slot sorts ahead of any real hour from 00 to 23 under the reverse
		// sort, so it comes first in the result.
		final String allSlot = "24-00-00";
		v.addPair(date + "-" + allSlot, allSlot);
		Collections.sort(v, nameComparator);
		return v;
	}

	/**
	 * List the files under the given path, searching all modes.
	 */
	public static Collection listFiles(FileDecryptSet restoreSet, String path, String userPathFilter, String lastFolder, String exFolderList, String exFileList,
		String restoreMode) throws BfsException, DbIoException, UnsupportedEncodingException, InterruptedException
	{
		// Arguments bind by position. ALL lands in exFolderList, the caller's exFolderList in
		// exFileList, its exFileList in restoreMode1, and restoreMode in restoreMode2.
		return listFilesWithFilter(restoreSet, path, userPathFilter, lastFolder, "ALL", exFolderList, exFileList, restoreMode);
	}

	public static Collection listFilesWithFilter(FileDecryptSet restoreSet, String path, String userPathFilter, String lastFolder, String exFolderList, String exFileList,
		String restoreMode1, String restoreMode2) throws BfsException, DbIoException, UnsupportedEncodingException, InterruptedException
	{
		Collection files = new ArrayList();
		// Passes no restoreSetFilter, page 0 and size -1; collectFiles turns these into start 0
		// and size -1.
		collectFiles(restoreSet, (List) files, path, userPathFilter, lastFolder, 0, -1, exFolderList, null, exFileList, restoreMode1, restoreMode2);
		return files;
	}

	/**
	 * Collect the files in the path or userPathFilter with restoreSetFilter into files.
	 *
	 * @return the total reported by the backup set query
	 */
	public static int collectFiles(FileDecryptSet restoreSet, List files, String path, String userPathFilter, String lastFolder, int pageNumber, int pageSize,
		String exFolderList, SimpleNameFilter restoreSetFilter, String exFileList, String restoreMode1, String restoreMode2) throws BfsException, DbIoException,
		UnsupportedEncodingException, InterruptedException
	{
		// page numbers start at 1; a negative page number disables paging
		int pageStart = (pageNumber < 0 ? -1 : (pageSize < 0 ? 0 : (pageNumber > 0 ? pageNumber - 1 : 0) * pageSize));

		// For pageStart above: page 3 of size 50 gives (3 - 1) * 50 = 100. Pages 0 and 1 both give
		// 0, a negative size gives 0 and a negative page gives -1. totalCount is taken from the
		// query's FileTimeGroup time value.
		int totalCount = 0;
		Collection outPutFiles = null;
		FileTimeGroup ftg = null;
		PathMatchFilter fileFilter = null;
		// Without a restoreSetFilter, a default PathMatchFilter is used. With one, its text, mode
		// and target are matched under Locale.US for the set's backup type.
		if (restoreSetFilter != null)
		{
			fileFilter = new PathMatchFilter(true, restoreSetFilter.getMatchText(), restoreSetFilter.getMatchMode(), restoreSetFilter.getTarget(), Locale.US,
				restoreSet.getBackupType());
		}
		else
		{
			fileFilter = new PathMatchFilter();
		}

		GeneralEvent genEvent = new GeneralEvent();
		// The set is opened from the parent of the display label. The finally block releases it
		// whether the listing succeeds or throws.
		ChangeFileInputBackupSet iFileBackupSet = (ChangeFileInputBackupSet) AppConfig.fileStorage.openBackupSet((new File(restoreSet.getDisplayLabel())).getParent(),
			restoreSet.getJobId(), restoreSet.getJobName(), "rw", genEvent);

		try
		{
			// A non-empty userPathFilter replaces path as the folder searched.
			String searchPath = ((userPathFilter != null) && !"".equals(userPathFilter)) ? userPathFilter : path;
			// With restoreMode1 equal to ALL, the full range listing runs and restoreMode2 is
			// passed along. Any other value lists after lastFolder instead.
			if ("ALL".equals(restoreMode1))
			{
				ftg = iFileBackupSet.listFilesByRangeTypeFull(searchPath, fileFilter, pageStart, pageSize, "", exFolderList, "", lastFolder, restoreMode2, false);
				outPutFiles = ftg.getFiles();
				totalCount = (int) ftg.getTime();
			}
			else
			{
				ftg = iFileBackupSet.listFilesAfterType(lastFolder, searchPath, fileFilter, pageStart, pageSize, "", exFolderList);
				outPutFiles = ftg.getFiles();
				totalCount = (int) ftg.getTime();
			}

			Iterator i = outPutFiles.iterator();
			while (i.hasNext())
			{
				BackupFile bkupFile = (BackupFile) i.next();
				RestoreFile file = new RestoreFile(bkupFile);

				String fullPath = file.getFullPath();
				String mainPath = "";
				// Paths that Utility.isBase64String accepts are encoded again from their UTF-8
				// bytes by encodePath.
				if (Utility.isBase64String(fullPath))
				{
					fullPath = encodePath(fullPath);
				}

				String fileSeparator = file.getFileSeparator(restoreSet.getBackupType());

				// Any exFileList other than the empty string, null included, rebuilds the shown
				// path and keeps the stored path as the target path. The new path is searchPath
				// plus one separator plus the file name; for example, searchPath /a and name b
				// give /a/b.
				if (!"".equals(exFileList))
				{
					String temp = searchPath;
					if (!searchPath.endsWith(fileSeparator))
					{
						temp += fileSeparator;
					}
					fullPath = temp + file.getName();
					file.setFileSystemObjectTargetPath(file.getFullPath());
				}

				file.setFullPath(fullPath);
				String fromPath = file.getExMailFrom();
				if (Utility.isBase64String(fromPath))
				{
					file.setExMailFrom(fromPath);
				}
				String toPath = file.getExMailTo();
				if (Utility.isBase64String(toPath))
				{
					file.setExMailTo(toPath);
				}
				String subject = file.getExMailSubject();
				if (Utility.isBase64String(subject))
				{
					file.setExMailSubject(subject);
				}

				// A link entry gets its type from the first check that matches, tried in the order
				// CD, C, D, I, F. A link matching none keeps its type.
				if (file.isLinkFile())
				{
					if (file.isLink2DeltaChecksum())
					{
						file.setType("CD");
					}
					else if (file.isLink2FullChecksum())
					{
						file.setType("C");
					}
					else if (file.isLink2DiffDelta())
					{
						file.setType("D");
					}
					else if (file.isLink2IncDelta())
					{
						file.setType("I");
					}
					else if (file.isLink2Full())
					{
						file.setType("F");
					}
				}

				// Latest means the opened set holds no newer version of this file.
				file.setLatest(!iFileBackupSet.hasNewerVersion(file));

				// The location listed under userPathFilter is kept as the virtual path. The full
				// path is rewritten with Utility.replace from userPathFilter to path.
				if ((userPathFilter != null) && !"".equals(userPathFilter))
				{
					/* file should be fully restored to a subfolder under the shown directory (use the current user path) */
					String junkPattern = file.getFullPath();
					file.setFullPath(Utility.replace(junkPattern, userPathFilter, path, 1));
					file.setVirtualPath(junkPattern);
				}

				files.add(file);
			}
		}
		finally
		{
			AppConfig.fileStorage.releaseBackupSet(iFileBackupSet);
		}

		return totalCount;
	}

	public static Collection queryFiles(String path, String userPathFilter, ChangeFileInputBackupSet iFileBackupSet, String lastFolder, int pageNumber, int pageSize,
		String exFileList, PathMatchFilter fileFilter)
	{
		String userPath = ((userPathFilter != null) && !"".equals(userPathFilter) ? userPathFilter : path);
		FileTimeGroup files = null;
		// pageNumber goes straight through as the start value with no conversion. A non-empty
		// exFileList is passed as the first argument of listFilesAfterType.
		if ((exFileList != null) && !"".equals(exFileList))
		{
			files = iFileBackupSet.listFilesAfterType(exFileList, userPath, fileFilter, pageNumber, pageSize, "", "ALL");
		}
		else
		{
			files = iFileBackupSet.listFilesByRangeType(userPath, fileFilter, pageNumber, pageSize, "", "ALL", "", exFileList);
		}
		Iterator i = files.getFiles().iterator();
		List result = new ArrayList();
		while (i.hasNext())
		{
			BackupFile bkupFile = (BackupFile) i.next();
			RestoreFile f = new RestoreFile(bkupFile);

			if ((userPathFilter != null) && !"".equals(userPathFilter))
			{
				String junkPattern = f.getFullPath();
				/* file should be fully restored to a subfolder under the shown directory (use the current user path) */
				f.setFullPath(Utility.replace(junkPattern, userPathFilter, path, 1));
				f.setVirtualPath(junkPattern);
			}

			result.add(f);
		}
		return result;
	}

	private static String getBackupSetPath(RestoreSet restoreSet)
	{
		return restoreSet.getDisplayLabel();
	}

	/**
	 * Combination of restore set path and job id
	 */
	private static String getBackupSetFilesPath(RestoreSet restoreSet)
	{
		// For example, label L and job id 5 give L, the platform separator, then 5.
		StringBuffer path = new StringBuffer(getBackupSetPath(restoreSet));
		path.append(File.separator);
		path.append(restoreSet.getJobId());
		return path.toString();
	}

	public static String getFilesPath(AppConfig appConfig, BackupSet newSet)
	{
		return getFilesFolder(newSet.getDestinationPath());
	}

	public static String getFilesFolder(String restoreSetPath)
	{
		// The result is the destination path plus a separator plus files; listIncompleteSets looks
		// for job folders inside it.
		StringBuffer path = new StringBuffer(restoreSetPath);
		path.append(File.separator);
		path.append("files");
		return path.toString();
	}

	/**
	 * Encode the file/folder path from its UTF-8 bytes.
	 */
	private static String encodePath(String path) throws UnsupportedEncodingException
	{
		// A null path gives an empty string instead of throwing.
		return path == null ? "" : com.ixdaria.ani.util.AniUtil.encode(path.getBytes("UTF8"));
	}

	public static boolean isBackupSetEmpty(String decryptSetPath, String backupSetName, String connId) throws BfsException, DbIoException, InterruptedException
	{
		ChangeFileInputBackupSet fileBackupSet = (ChangeFileInputBackupSet) AppConfig.fileStorage.openBackupSet(decryptSetPath, backupSetName, connId, "rw",
			new GeneralEvent());
		try
		{
			try
			{
				// An inactive set counts as not empty, so listIncompleteSets reports it. An
				// exception from isActive is ignored, and the content check runs anyway.
				if (!fileBackupSet.isActive())
				{
					return false;
				}
			}
			catch (Exception e)
			{
			}
			final PathMatchFilter filter = new PathMatchFilter();
			// exFileList is "Current", which is non-empty, so queryFiles takes its listFilesAfterType
			// branch with "Current" as the job argument, unpaged.
			Collection files = DecryptListCmd.queryFiles("", "", fileBackupSet, "ALL", 0, -1, "Current", filter);
			return files.isEmpty();
		}
		catch (Throwable t)
		{
			// Any failure during the query reports the set as empty; the finally block still
			// releases it.
			return true;
		}
		finally
		{
			AppConfig.fileStorage.releaseBackupSet(fileBackupSet);
		}
	}

	public static Collection listIncompleteSets(AppConfig appConfig)
	{
		Collection incompleteSets = new ArrayList();
		final ArrayList backupSets = appConfig.getBackupSetList().getBackupSets();
		for (int i = 0; i < backupSets.size(); i++)
		{
			BackupSet backupSetEntry = (BackupSet) backupSets.get(i);
			// A configured set is checked only when destination/files/<id> exists. The parent of
			// the files folder is the destination path, which goes to isBackupSetEmpty with the
			// set's id and name.
			String filesPath = getFilesFolder(backupSetEntry.getDestinationPath());
			File f = new File(filesPath, backupSetEntry.getId());
			if ((f != null) && f.exists())
			{
				File parentFolder = new File(filesPath);
				// A failure for one set is swallowed so the scan goes on to the next.
				try
				{
					if (!DecryptListCmd.isBackupSetEmpty(parentFolder.getParent(), backupSetEntry.getId(), backupSetEntry.getName()))
						/* this backup set has contents */
					{
						incompleteSets.add(backupSetEntry);
					}
				}
				catch (Throwable t)
				{
				}
			}
		}
		return incompleteSets;
	}

	public static void startDecryptList(AppConfig appConfig, FileDecryptSet decryptSet, SimpleNameFilter filter, String exFolderList, RestoreContext context)
		throws BfsException, DbIoException, InterruptedException
	{
		// Runs the list task on a new thread and returns at once; the reference is kept for
		// stopDecryptList.
		currentListTask = new DeleteLocalBackupFile(appConfig, decryptSet, filter, exFolderList, context);
		(new Thread(currentListTask)).start();
	}


	public static void stopDecryptList()
	{
		// Does nothing if no task was ever started.
		if (currentListTask != null)
		{
			currentListTask.stop();
		}
	}

	public static void startDecryptListForPaths(AppConfig appConfig, String bjName, String tgPath, String lastFolderPath, RestoreContext putCheckpoint)
	{
		currentListTask = new DeleteLocalBackupFile(appConfig, bjName, tgPath, lastFolderPath, putCheckpoint);
		(new Thread(currentListTask)).start();
	}


	/*
	 * get restore information of a file's versions
	 */
	public static RestoreFile2 getDecryptFileInfo(RestoreSet restoreSet, String fullPath, String jobId, String tmpBrowseSetId, RestoreContext context)
		throws AbortException, IOException, InterruptedException
	{
		// When ExchangeDecryptSetTask.isEnabled() returns true, the call aborts with
		// USER_INTERRUPTED before any set is opened.
		if (ExchangeDecryptSetTask.isEnabled())
		{
			throw new AbortException("USER_INTERRUPTED");
		}

		String backupSetId = restoreSet.getDisplayName();
		String connId = restoreSet.getJobId();
		String backupSetName = restoreSet.getJobName();

		GeneralEvent event = new GeneralEvent();

		// Opened with display name, job id and job name. It is released in finally even if
		// building the info or writing the debug report fails.
		ChangeFileInputBackupSet fileBackupSet = (ChangeFileInputBackupSet) AppConfig.fileStorage.openBackupSet(backupSetId, connId, backupSetName, "rw",
			event);
		RestoreFile2 fileInfo;
		try
		{
			fileInfo = buildFileInfo(fileBackupSet, fullPath, jobId, tmpBrowseSetId);


			/************** Debug *******************/
			if (debugEnabled)
			{
				File testFile = new File(fullPath);
				System.out.println("----- DecryptListCmd.getDecryptFileInfo(): " + testFile.getName() + "\t job:" + jobId);
				File f = new File(restoreSet.getDirectory(), "decryptFileInfo--" + testFile.getName() + "__" + jobId + ".ini");
				int i = 1;
				// Adds a counter, (1), (2) and so on, until the report file name is free, so
				// earlier reports are kept.
				while (f.exists())
				{
					f = new File(restoreSet.getDirectory(), "decryptFileInfo--" + testFile.getName() + "__" + jobId + " (" + i + ").ini");
					i++;
				}
				FileIo.writeReport(fileInfo, f.getAbsolutePath());
			}
			/****************************************/

		}
		finally
		{
			AppConfig.fileStorage.releaseBackupSet(fileBackupSet);
		}
		return fileInfo;
	}

	public static RestoreFile2 buildFileInfo(ChangeFileInputBackupSet fileBackupSet, String fullPath, String jobId, String tmpBrowseSetId) throws IOException
	{

		ArrayList files = new ArrayList();
		// listBackupChain fills files. Only BackupFile items are kept, each wrapped as a
		// RestoreFile in the same order.
		fileBackupSet.listBackupChain(fullPath, jobId, tmpBrowseSetId, files, null);
		ArrayList fullFiles = new ArrayList();
		Iterator it = files.iterator();
		while (it.hasNext())
		{
			Object o = it.next();
			if (o instanceof BackupFile)
			{
				RestoreFile f = new RestoreFile((BackupFile) o);
				fullFiles.add(f);
			}
		}

		RestoreFile2 fileInfo = new RestoreFile2();
		linkFullBackups(fullFiles, fileInfo);
		return fileInfo;
	}

	/*
	 * link each version to the entry that follows it in the list
	 */
	public static void linkFullBackups(ArrayList fileVersions, RestoreFile2 fileInfo)
	{

		for (int i = 0, size = fileVersions.size(); i < size; i++)
		{

			RestoreFile versionInfo = (RestoreFile) fileVersions.get(i);

			// fileInfo loads from each version in turn until it reports itself complete. Every
			// version is still added afterwards.
			if (!fileInfo.isComplete())
			{
				fileInfo.load(versionInfo);
			}

			// Each version takes size, job, path, type and crypto from the entry after it. With
			// versions A, B, C: A gets B's values, B gets C's, and C keeps its own because it has
			// no next entry.
			RestoreFile fullFileInfo = (RestoreFile) getNextEntry(fileVersions, i);
			if (fullFileInfo != null)
			{
				versionInfo.setFullBackupFileSize(fullFileInfo.getDataSize());
				versionInfo.setFullBackupJob(fullFileInfo.getInBackupJob());
				versionInfo.setFullPath(fullFileInfo.getFullPath());
				versionInfo.setFullType(fullFileInfo.getType());
				versionInfo.setFullCrypto(fullFileInfo.getCrypto());
			}
			fileInfo.addFile(versionInfo);
		}
	}

	public static RestoreFile getNextEntry(ArrayList fileEntries, int x)
	{

		RestoreFile e = null;
		int nextIndex = x + 1;
		// Returns null for the last index or beyond; linkFullBackups relies on this to leave the
		// final entry unchanged.
		if (fileEntries.size() > nextIndex)
		{
			e = (RestoreFile) fileEntries.get(nextIndex);
		}

		return e;
	}


}
