package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.microsoft.SQLServerExpt.UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SQLServerMgr.SQLDataBase;
import com.ixdaria.afc.microsoft.SQLServerMgr.SQLInstance;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

/**
 * Backs up the selected databases of the default SQL Server instance into a folder named after the
 * backup set, under the set's destination directory.
 */
public class SqlPrimaryTask extends PrimaryTask
{

	/** Helper to list and back up the SQL Server databases */
	private SQLServerBackupSession sqlServerHelper = null;

	/**
	 * Constructor
	 * 
	 * @param ac        The <code>AppConfig</code> to use
	 * @param set       The <code>BackupSet</code> to use
	 * @param startTime The start time (also as the backup label) for the transaction
	 * @param dest      The final destination under the backup directory
	 * @param event     The <code>BackupSetEvent</code>
	 * @throws UnableToLoadLibrary 
	 */
	public SqlPrimaryTask(AppConfig ac, BackupSet set, String startTime, String dest,
			BackupSetEvent event) throws UnableToLoadLibrary
	{
		super(ac, set, startTime, dest, event);

		// An UnableToLoadLibrary thrown while building the helper aborts construction of the task.
		sqlServerHelper = new SQLServerBackupSession(event);
	}

	protected void backupData()
	{
		try
		{
			// log the working directory in use
			String using = obcRes.getMessage("BS_USING_WORKING_DIR");

			FileStatusEvent fe = new FileStatusEvent();
			fe.message = using;
			fe.path = tempDir.getAbsolutePath();
			fe.count = -1;
			backupSetEvent.fireLogBackupEvent(fe);

			String msg = obcRes.getMessage("BS_GENERAL_MSG", using, tempDir.getAbsolutePath());
			backupSetEvent.fireLogLocalInfoEvent(msg);
			backupSetEvent.fireLogInfoEvent(msg);
			backupSetEvent.fireLogServerInfoEvent(msg);

			String user = backupSet.getUser();
			String password = backupSet.getPassword();

			// The database dumps go here, not to tempDir, which is only logged. For example,
			// destination "D:\dest" and set "SetA" give "D:\dest\SetA".
			String dir = backupSet.getDestinationDir() + File.separator
					+ backupSet.getBackupSetName();
			File workingDir = new File(dir);
			// Only direct children are deleted and each delete result is ignored, so a non-empty
			// subfolder stays in place.
			if (workingDir.exists())
			{
				// clean up the backup set destination files
				String[] children = workingDir.list();
				for (int i = 0; i < children.length; i++)
				{
					File f = new File(workingDir, children[i]);
					if (f.exists())
					{
						f.delete();
					}
				}
			}
			else
			{
				FileUtil.createDirs(workingDir, true);
			}

			// get list of instances
			Collection<SQLInstance> c = sqlServerHelper.listInstances();
			// Runs before filtering so that the default instance is tried even when listInstances
			// does not report it.
			c = this.ensureDefaultInstance(c);

			for (SQLInstance sqli : c)
			{
				String instanceName = sqli.getInstanceName();
				String sqlRoot = "Microsoft SQL Server" + File.separator + instanceName;
				// An instance is used only if it is fully or partly selected and its path contains
				// the default instance name as a substring.
				if ((backupSet.isSelected(sqlRoot) || backupSet.isPartiallySelected(sqlRoot))
						&& sqlRoot.indexOf(backupSet.getDefaultInstanceName()) != -1)
				{
					Collection listDb = null;
					try
					{
						// get list of databases

						listDb = sqlServerHelper.listDatabases(user, password, instanceName);
						for (Iterator iter = listDb.iterator(); iter.hasNext();)
						{
							// Checked before each database. An interrupt returns at once, without
							// further logging.
							if (interrupted)
							{
								return;
							}
							Object o = iter.next();
							if (o instanceof SQLDataBase)
							{
								SQLDataBase db = (SQLDataBase) o;
								String dbName = db.getDataBaseName();
								String dbPath = sqlRoot + File.separator + dbName;
								// The database itself must be fully selected; a partial selection
								// of the instance does not include it.
								if (backupSet.isSelected(dbPath))
								{
									try
									{
										// A failure on one database is logged as a warning, and
										// the loop moves on to the next database.
										sqlServerHelper.backupDatabase(user, password, instanceName,
												dbName, dir, backupType, startTime);
									}
									catch (Exception ex)
									{
										backupSetEvent.fireLogWarnEvent(ex.getMessage());
										backupSetEvent.fireLogLocalWarnEvent(ex.getMessage());
									}
								}
							}
						}
					}
					catch (Exception ex)
					{
						// A failure while listing databases skips this instance with a warning,
						// and the next instance is tried.
						backupSetEvent.fireLogWarnEvent(ex.getMessage());
						backupSetEvent.fireLogLocalWarnEvent(ex.getMessage());
					}
				}
			}
		}
		catch (Throwable t)
		{
			// Anything else, including an Error, is logged as an error, and the method returns
			// normally.
			backupSetEvent.fireLogErrorEvent(t.getMessage());
			backupSetEvent.fireLogLocalErrorEvent(t.getMessage());
		}

		return;
	}

	/**
	 * Make sure the returned collection contains the default instance in case the one accessible by the current
	 * user does not show up in the result.
	 * 
	 * @param c the instances found
	 */
	private Collection ensureDefaultInstance(Collection c)
	{

		String def = backupSet.getDefaultInstanceName();

		for (Iterator iter = c.iterator(); iter.hasNext();)
		{
			SQLInstance inst = (SQLInstance) iter.next();
			String name = inst.getInstanceName();
			// This is a substring match, so any instance whose name contains the default name
			// counts as present.
			if (name.indexOf(def) != -1)
			{
				return c;
			}
		}

		// Adds to the caller's own collection, so c must support add.
		c.add(new SQLInstance(def, true));

		return c;
	}

	/**
	 * Sends the end RPC, logs the "BS_STILL_RUNNING" label as a warning, clears the status
	 * directory and fires completion as "warn".
	 */
	protected void endBackup(String status)
	{
		// set up the SQL RPC
		ServerInfo userConfig = context.getUserConfig();
		String host = userConfig.getHost();
		String port = userConfig.getPort();
		String label = "BS_STILL_RUNNING";
		String backupSetName = backupSet.getBackupSetName();
		EndBackup rpc = null;
		try
		{
			rpc = new EndBackup.MSSQL(host, port, backupSetName, this.timestamp,
					this.options.getEndOptions(), label, this.context);
			rpc.log(backupSetEvent);

			// Skipped when the RPC throws, so the last run time and the backup privilege stay as
			// they were.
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

	/**
	 * Runnable only from OBM, and only when the backup set list holds a SQL Server set.
	 */
	protected boolean isReady()
	{
		return (context.isObm() && context.getBackupSetList().hasSqlServer());
	}

}
