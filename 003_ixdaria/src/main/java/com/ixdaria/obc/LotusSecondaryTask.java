/*
 * Backs up Lotus Domino data through SecondaryTask, in the same way the Notes task does. It clears
 * the backup set's temporary folder before listing and builds Domino-specific request generator,
 * remote backup and local backup objects. It closes the job with an EndBackup.LotusDomino RPC.
 * Execution stops early with a module error unless the profile is licensed and Domino is enabled.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.FileCleaner;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;

public class LotusSecondaryTask extends SecondaryTask
{
    private PathMapping pathMapping = new PathMapping();
	private FileCleaner fileCleaner2 = new FileCleaner();

	public LotusSecondaryTask(AppConfig appConfig,
							 BackupSet backupProfile,
							 String timeStr,
							 String backupType,
							 BackupSetEvent backupSetEvent,
							 String usernameVar)
		throws IOException
	{
		super( appConfig,
			   backupProfile,
			   timeStr,
			   backupType,
			   backupSetEvent,
			   usernameVar);
	}

	protected void beforeBackup()
	{
		// The target is the folder named by the backup set ID under the set's temp directory. The
		// local absolutePath hides the inherited field, which stays unset here.
		String absolutePath = new File(backupSet.getTempDirectory(),
										backupSet.getID()).getAbsolutePath();
		File file = new File(absolutePath);
		//delete all the old files to avoid error
		fileCleaner2.deleteAll(file, true);
	}

	protected void createRequestGenerator()
	{
		requestGenerator = new DominoFileClassResolver(backupSetEvent, backupSet, jobName,
			slotLimiter, profile, backupType);
	}

	protected void createRemoteBackup(boolean shareMedia)
	{

		remoteBackup = new DominoFileBackup(profile,
			backupSet,
			remoteTree,
			backupSetEvent, backupLabel,
			requestGenerator);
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
			// The backup time file and the profile copy depend on this RPC succeeding; a failure
			// only produces an error event, and the job continues to the end event.
			EndBackup.LotusDomino rpc = new EndBackup.LotusDomino(host,
				port,
				backupSetName,
				jobName,
				jobInfo.getStartTime(),
				stopSuccessKey, profile);
			rpc.log(backupSetEvent);
			// create backup time file
			backupSet.writeLastBackupTime(System.currentTimeMillis());
			// create copy of backup profile for reference only
			saveProfileCopy( profile);
		}
		// logging error
		catch (Exception e)
		{
			backupSetEvent.fireLogErrorEvent(e.getMessage());
		}
		// This is fired whether or not the end RPC succeeded, and it carries the stop key that
		// prepare chose.
		backupSetEvent.fireLogEndLocalEvent(stopSuccessKey);
	}

	protected void createLocalBackup(boolean shareMedia)
	{

				localBackup = new DominoFileTask(profile,
												 backupSet,
												 localTree,
												 backupSetEvent,
												 backupLabel,
												 shareMedia,
												 localCopyEnabled, localChangeFile);
	}

	@SneakyThrows
	protected void prepareExecute()
	{
		// This replaces the base prepareExecute entirely, so super.prepareModules never runs for
		// Domino sets. @SneakyThrows rethrows the checked Exception undeclared.
		if (!isModuleEnabled())
			throw new Exception( obcRes.getMessage( "BS_LOTUS_DOMINO_MODULE_NOT_ENABLED"));
	}

	protected boolean isModuleEnabled()
	{
		// Both the licence and the Domino module flag must be set; if either is missing,
		// prepareExecute aborts the run.
		return profile.isLicensed() &&
			   profile.getModuleSettings().isLotusDominoEnabled();
	}

}
