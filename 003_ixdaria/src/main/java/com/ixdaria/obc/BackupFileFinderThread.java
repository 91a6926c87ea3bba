package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The BackupFileFinderThread searches a backup set for entries matching a
 * filter in a background thread.
 */
public class BackupFileFinderThread extends Thread
{

	private final String logPrefix = "[Thread][Job][BackupFileFinder]";

	private BackupFileSearcher backupSet;

	/**
	 * Set from search()'s result, or true after any failure.
	 */
	private volatile boolean finished = false;

	private NameFilter jobSettings;

	private String backupJob;

	private RestoreContext reporter;

	private AppConfig context;

	private BlockDB fileSearch = null;

	private BlockDB dirSearch = null;

	public BackupFileFinderThread(AppConfig context, NameFilter settings, String backupJob,
			RestoreContext reporter)
	{
		this.context = context;
		this.jobSettings = settings;
		this.backupJob = backupJob;
		this.reporter = reporter;
		// Construction already creates the search directory and opens both stores before start()
		// is ever called.
		File searchDir = getSearchDir();
		initBackupSet(searchDir);
	}

	public boolean isFinished()
	{
		return (finished);
	}

	public BackupFileSearcher getBackupSet()
	{
		return backupSet;
	}

	public BlockDB getDirSearch()
	{
		// createSearchers with create=false reopens a store here if closeSearches has dropped it.
		createSearchers(false);
		return (dirSearch);
	}// func

	public BlockDB getFileSearch()
	{
		createSearchers(false);
		return (fileSearch);
	}// func

	public void run()
	{
		runSearch();
	}// func

	/**
	 * Runs the search; on failure marks the search finished and closes the searchers.
	 */
	private void runSearch()
	{
		// Built before the search so that a failure log carries the filter id, group, pattern,
		// type, target and depth.
		String msg =
				MessageFormat.format(
						this.logPrefix + " Backupset ID = ''{0}'', Backup job = ''{1}'', Pattern = ''{2}'', Type = ''{3}'', Target = ''{4}'', View = ''{5}''",
						jobSettings.getFilterId(), jobSettings.getFilterGroup(), jobSettings.getMatchText(),
						jobSettings.getMatchMode(), jobSettings.getTarget(), Integer.toString(jobSettings.getDepth()));

		try
		{
			// Run the search engine.

			finished =
					backupSet.search(LocaleUtil.getLocale(context.getUserConfig().getLocaleName()));
		}
		catch (Exception er)
		{
			// The Throwable branch also covers Errors, such as NoClassDefFoundError from
			// loadClass.
			er.printStackTrace();
			reporter.logError(msg + " error = " + er.getMessage());
			// Marking finished lets callers polling isFinished stop waiting even though the search
			// failed.
			finished = true;
			closeSearches();
		}
		catch (Throwable er)
		{
			er.printStackTrace();
			reporter.logError(msg + " error = " + er.getMessage());
			finished = true;
			closeSearches();
		}
	}// func

	/**
	 * Initializes the backup set.
	 */
	public void initBackupSet(File searchDir)
	{
		// Stores left from an earlier call are committed and dropped, so createSearchers(true)
		// below opens fresh ones.
		if (fileSearch != null)
		{
			fileSearch.commit();
			fileSearch = null;
		}// if

		if (dirSearch != null)
		{
			dirSearch.commit();
			dirSearch = null;
		}// if

		// Make the search directory if it does not exist.
		if (!FileUtil.exists(searchDir))
		{
			FileUtil.mkdirs(searchDir);
		}// if

		// Create the searchers.
		createSearchers(true);

		// Create the list of included paths.
		ArrayList includedPaths = new ArrayList();
		// Only one included path: the filter's directory, paired with its normalized form.
		includedPaths.add(new SearchNode(jobSettings.getDirectory(), FileUtil.normalizePath(jobSettings
				.getDirectory())));

		String jobName = jobSettings.getFilterName();
		// fileSearch and dirSearch were just opened above and are handed to the searcher.
		backupSet =
				new BackupFileSearcher(AppConfig.fileStorage, backupJob, jobSettings.getFilterId(), "dummy-backup-set-name", "rw",
						AppConfig.eventBus, jobSettings.getFilterGroup(), context.getBackupSetList()
								.getBackupSet(jobSettings.getFilterId()).getBackupSetType(),
						jobSettings.getMatchText(), jobSettings.getMatchMode(), jobSettings.getTarget(),
						jobSettings.getDepth(), jobSettings.getFilterGroup(), includedPaths,
						fileSearch, dirSearch, jobName, "");
	}// func

	public void closeSearches()
	{
		// Close any existing connections to the search files (if they exist).
		try
		{
			// Each store is committed in its own try, so a failing file store still lets the dir
			// store close. A store is nulled only after its commit succeeds.
			if (fileSearch != null)
			{
				fileSearch.commit();
				fileSearch = null;
			}// if
		}
		catch (SystemException ex)
		{
			ex.printStackTrace();
		}

		try
		{
			if (dirSearch != null)
			{
				dirSearch.commit();
				dirSearch = null;
			}// if
		}
		catch (SystemException ex)
		{
			ex.printStackTrace();
		}

	}// func

	/**
	 * Loaded by name on first use and shared by all instances through these static fields.
	 */
	static Class fileSetClass;

	static Class fileClass;

	static Class dirClass;

	/**
	 * Creates the searchers.
	 */
	private synchronized void createSearchers(boolean create)
	{
		// Synchronized so the getters and initBackupSet never open the same store twice at once.
		// Stores are named "Search-f" or "Search-d" plus the filter id; the last flag is true only
		// for the dir store.
		File searchDir = getSearchDir();

		if (fileSearch == null)
		{
			fileSearch =
					BlockDB.openWithFlags(searchDir, "Search-f" + jobSettings.getFilterId(),
							fileSetClass == null ? (fileSetClass =
										loadClass("com.ixdaria.obc.aq")) : fileSetClass,
							fileClass == null ? (fileClass = loadClass("com.ixdaria.obc.ap"))
									: fileClass, create, // Create.
							false); // Directory store..
		}// if

		if (dirSearch == null)
		{
			dirSearch =
					BlockDB.openWithFlags(searchDir, "Search-d" + jobSettings.getFilterId(),
							fileSetClass == null ? (fileSetClass =
										loadClass("com.ixdaria.obc.aq")) : fileSetClass,
							dirClass == null ? (dirClass = loadClass("com.ixdaria.obc.ao")) : dirClass,
							create, // Create.
							true); // Directory store..
		}// if
	}// func

	public synchronized void flushSearches()
	{
		// Compaction runs only once the search has finished.
		if (fileSearch != null && finished) fileSearch.compact();
		if (dirSearch != null && finished) dirSearch.compact();
	}// func

	/**
	 * Returns the search directory.
	 */
	private File getSearchDir()
	{
		// Uses the backup set's local path if the set is found, otherwise the temp dir. Example:
		// local path /data/bs and filter id 123 give /data/bs/Search/123.
		File bsetDir = null;
		File parentDir = null;

		// Try to open the backup set.
		if (context.getBackupSetList() != null)
		{
			BackupSet set = context.getBackupSetList().findBackupSet(jobSettings.getFilterId());
			if (set != null)
			{
				bsetDir = new File(set.getLocalPath());
			}// if
			else
			{
				bsetDir = context.getTempDir();
			}// else
		}// if
		else
		{
			bsetDir = context.getTempDir();
		}// else

		// The "Search" directory inside the backup set folder.
		File searchDir = new File(bsetDir, "Search");

		return (new File(searchDir, jobSettings.getFilterId()));
	}// func

	static Class loadClass(String class1)
	{
		try
		{
			return Class
					.forName(class1);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			// Turned into an unchecked Error that keeps the original exception as its cause, so
			// callers need no throws clause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}
}
