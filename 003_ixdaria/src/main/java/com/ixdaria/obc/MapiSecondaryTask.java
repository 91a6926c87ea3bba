/*
 * Backs up Exchange mailboxes through a MAPI manager on top of the SecondaryTask upload flow. The
 * constructor binds the manager to this job's event and loads the public folders. It then builds
 * one quota calculator that is shared by the request generator, the remote change checker, the
 * local delegate and the mailbox change collector. Before the snapshot step, old temp files are
 * removed and offsite upload is switched off if the selected mailboxes exceed the remaining quota.
 * For DAG Exchange versions, beforeSend reports the database and public folder paths to the
 * server. After the run, inactive databases and folders are listed in the log.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes.PublicFolderNode;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSExchangePSManager.MailboxDatabaseNode;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import com.ixdaria.obc.core.bset.rpc.LogStartBackupRpc;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class MapiSecondaryTask extends SecondaryTask
{
	private MAPIExMessageBackupManager mapiManager;
	/**
	 * This single instance is passed to every worker object, so all of them work against the same
	 * quota and item list.
	 */
	private ExchangeQuotaCalculator quotaTracker;

	public MapiSecondaryTask(AppConfig appConfig,
							 BackupSet backupProfile,
							 String timeStr,
							 BackupSetEvent backupSetEvent,
							 String usernameVar,
							 MAPIExMessageBackupManager mapiManager)
		throws ConnectionException, ResourceException, IOException, InterruptedException
	{
		// The backup type is fixed to "FILE" here, and the MAPI request generator and change
		// collector are given "F".
		super( appConfig,
			   backupProfile,
			   timeStr,
			   "FILE",
			   backupSetEvent,
			   usernameVar);
		this.mapiManager = mapiManager;
		this.mapiManager.setEvent(backupSetEvent);
		this.mapiManager.loadAllPublicFolders();
		// This is built only after the manager has its event and has loaded its public folders.
		quotaTracker = new ExchangeQuotaCalculator(profile,backupProfile,mapiManager);
	}

	protected void createRequestGenerator()
	{
		requestGenerator = new MapiMailBackupTask(backupSetEvent, backupSet, jobName,
			slotLimiter, profile, "F",
			mapiManager,
			quotaTracker);
	}

	protected void createRemoteBackup(boolean shareMedia)
	{
		// The cast needs requestGenerator to be a MapiMailBackupTask, which createRequestGenerator
		// guarantees if it ran first.
		remoteBackup = new MAPIMailChangeChecker(profile,
			backupSet,
			remoteTree,
			backupSetEvent,
			(MapiMailBackupTask)requestGenerator, mapiManager,
			quotaTracker);
	}

	protected void createLocalBackup(boolean shareMedia)
	{

				// The cast holds because createLocalChangeFile in this class always builds a
				// MailboxChangeCollector.
				localBackup = new MAPIMailChangeDelegate(profile,
												 backupSet,
												 localTree,
												 backupSetEvent,
												 localCopyEnabled,
												 (MailboxChangeCollector)localChangeFile,
												 mapiManager,
												 quotaTracker);
	}

	protected void endBackup()
	{
		// end backup
		ServerInfo serverInfo = profile.getServerInfo();
		String host = serverInfo.getHost();
		String port = serverInfo.getPort();
		String backupSetName = backupSet.getID();
		try
		{

			// If the RPC or the follow-up writes fail, the error is logged and the end event below
			// still fires.
			EndBackup.MSExchangeMail rpc = new EndBackup.MSExchangeMail(host,
				port,
				backupSetName,
				jobName,
				jobInfo.getStartTime(),
				stopSuccessKey, profile);
			rpc.log(backupSetEvent);
			// create backup time file
			backupSet.writeLastBackupTime(System.currentTimeMillis());
			// create copy of backup profile for reference only
			saveProfileCopy(profile);
		}
		// logging error
		catch (Exception e)
		{
			backupSetEvent.fireLogErrorEvent(e.getMessage());
		}
		backupSetEvent.fireLogEndLocalEvent(stopSuccessKey);

	}

	protected void prepareShadowCopy()
	{
		// This class's deleteTempFiles ignores its argument.
		deleteTempFiles(rollForwardTime);

		// Negative means more items are selected than the quota allows. Example: a remaining quota
		// of 5 with 7 Exchange items gives -2.
		long remaining = quotaTracker.getRemainingQuota()-quotaTracker.getExchangeItems().size();
		if(remaining<0)
		{
			// The error is logged only when offsite was on; after that, offsite stays off for the
			// rest of this run, and the local copy is not affected.
			if(offsiteEnabled)
			{
				backupSetEvent.fireLogErrorEvent(obcRes.getMessage("BS_PROCESS_MAILBOX_QUOTA_EXCEEDED",
					 backupSet.getName()
					));
				offsiteEnabled = false;
			}
		}

	}

	protected void reportFinalStatus()
	{
		// Only nodes whose upload path is a backup source of this set are reported.
		ArrayList databases = getDatabasePaths(mapiManager.getNonActiveDatabases());
		for(Iterator iter = databases.iterator();iter.hasNext();)
		{
			String database = (String)iter.next();
			String msg = obcRes.getMessage("DATABASE_NOT_ACTIVE", database, DatabaseOrLogLabel.getComputerName());
			backupSetEvent.fireLogInfoEvent(msg);
		}
		// Databases with unknown status are reported with the same not-active message as inactive
		// ones.
		databases = getDatabasePaths(mapiManager.getUnknownStatusDatabases());
		for (Iterator iter = databases.iterator(); iter.hasNext(); )
		{
			String database = (String) iter.next();
			String msg = obcRes.getMessage("DATABASE_NOT_ACTIVE", database, DatabaseOrLogLabel.getComputerName());
			backupSetEvent.fireLogInfoEvent(msg);
		}

		ArrayList publicfolders = getPublicFolderPaths(mapiManager.getNonActivePublicFolder());
		for(Iterator iter = publicfolders.iterator();iter.hasNext();)
		{
			String folder = (String)iter.next();
			String msg = obcRes.getMessage("PUBLIC_FOLDER_NOT_ACTIVE", folder, DatabaseOrLogLabel.getComputerName());
			backupSetEvent.fireLogInfoEvent(msg);
		}
		reportQuota(quotaTracker);
	}

	/** Ends the status with a warning when selected mailboxes were left out by the mailbox quota. */
	private void reportQuota(ExchangeQuotaCalculator quota)
	{
		// This uses the same arithmetic as prepareShadowCopy, but here it only issues a warning;
		// it does not change offsite.
		if (quota.getRemainingQuota() - quota.getExchangeItems().size() < 0)
			backupSetEvent.fireLogWarnEvent(obcRes.getMessage("BS_PROCESS_MAILBOX_QUOTA_EXCEEDED", backupSet.getName()));
	}

	protected void uploadBackupFiles()
		throws MSExchangeExpt.PowerShellRemoteException, IOException, InterruptedException, SQLException
	{
		if (stopped)
			return;
		super.uploadBackupFiles();
	}

	protected void precheck()
		throws BackupJobException
	{
		// For MAPI the job is started at the precheck step, through the base startBackup and
		// startBackupJob.
		startBackup();

	}

	protected void createLocalChangeFile(ChangeFileInputBackupSet inputSet)
	{
			localChangeFile = new MailboxChangeCollector( inputSet,
				profile,
				backupSet, jobName, backupSetEvent,
				"F", true, mapiManager, quotaTracker);
	}

	@SneakyThrows
	protected void prepareExecute()
	{
		if (!isModuleEnabled())
			throw new Exception(obcRes.getMessage("BS_MSMAIL_MODULE_NOT_ENABLED"));
	}


	protected boolean isModuleEnabled()
	{
		return profile.isLicensed() &&
			   profile.getModuleSettings().isMSExchangeMailEnabled();
	}


	protected UploadEnvironment createBackupTask()
		throws IOException
	{
		// isModuleEnabled is passed as a flag, so the lister knows whether the Exchange mail
		// module is allowed.
		return new ExchangeMailboxLister( obcRes, backupSet, backupSetEvent, rollForwardTime, isModuleEnabled(), mapiManager);
	}

	public void execute()
	{
		try
		{
			super.execute();
		}
		finally
		{
			// The interrupt flag is cleared in finally, so the shared manager starts the next run
			// uninterrupted even after an exception.
			mapiManager.setInterrupt(false);
		}
	}

	protected void beforeSend(LogStartBackupRpc startRpc)
	{
		String version = backupSet.getExchangeVersion();
		// For versions that are not DAG, no fields are added to the start RPC, and the base
		// beforeSend is not called either.
		if (MSExchangeBackupManager.isDAGVersion(version))
		{
			databaseNames = mergeNames(databaseNames, getDatabasePaths(mapiManager.getActiveDatabases()));
			publicFolderNames = mergeNames(publicFolderNames, getPublicFolderPaths(mapiManager.getActivePublicFolder()));

			// Scheduled runs also report inactive and unknown-status databases and inactive public
			// folders, on top of the active ones.
			if (schedulerEnabled)
			{
				databaseNames = mergeNames(databaseNames, getDatabasePaths(mapiManager.getNonActiveDatabases()));
				databaseNames = mergeNames(databaseNames, getDatabasePaths(mapiManager.getUnknownStatusDatabases()));
				publicFolderNames = mergeNames(publicFolderNames, getPublicFolderPaths(mapiManager.getNonActivePublicFolder()));
			}

			//need to log the additional information(e.g. database) to the backup server
			startRpc.set("DATABASE_NAMES", databaseNames);
			startRpc.set("PUBLIC_FOLDER_NAMES", publicFolderNames);
			// The backup mode goes out with the name lists. onConnected later reads the same
			// databaseNames and publicFolderNames.
			startRpc.set("BACKUP_ACTION_TYPE", getBackupMode());
		}
	}

	private ArrayList getDatabasePaths(ArrayList databases)
	{
		// This expects MailboxDatabaseNode elements, keeps input order, and drops paths that are
		// not a backup source of this set.
		ArrayList database_paths = new ArrayList();
		for(Iterator iter = databases.iterator();iter.hasNext();)
		{
			MailboxDatabaseNode database = (MailboxDatabaseNode) iter.next();
			String database_path = database.getUploadPath();
			if (backupSet.isBackupSource(database_path))
			{
					database_paths.add(database_path);
			}
		}
		return database_paths;
	}

	private ArrayList getPublicFolderPaths(ArrayList publicfolders)
	{
		// This works like getDatabasePaths, but it reads PublicFolderNode.getPath instead of the
		// upload path.
		ArrayList publicfolder_paths = new ArrayList();
		for(Iterator iter = publicfolders.iterator();iter.hasNext();)
		{
			PublicFolderNode publicfolder = (PublicFolderNode)iter.next();
			String publicfolder_path = publicfolder.getPath();
			if (backupSet.isBackupSource(publicfolder_path))
			{
					publicfolder_paths.add(publicfolder_path);
			}
		}
		return publicfolder_paths;
	}


    protected void deleteTempFiles(long rollForwardTime)
	{
		File localTemp = new File(backupSet.getTempDirectory() + File.separator + backupSet.getID());
        // listFiles returns null for a missing folder, and the loop condition then skips deletion.
        File[] files = localTemp.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
		{
			// Only plain files directly in the folder are removed; subfolders and their contents
			// stay, and no log events are fired.
			if (!files[i].isDirectory())
			{
				files[i].delete();
			}
        }
    }
}
