/*
 * Backs up Lotus Notes data through the SecondaryTask upload flow by supplying Notes-specific
 * request generator, remote backup and local backup objects. beforeBackup empties the backup set's
 * temporary folder before anything is listed. prepareExecute refuses to run unless the profile is
 * licensed and the Notes module is enabled. endBackup reports the end of the job to the backup
 * server.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.FileCleaner;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;

public class LotusAltSecondaryTask extends SecondaryTask
{
	private FileCleaner fileCleaner3 = new FileCleaner();

	public LotusAltSecondaryTask(AppConfig appConfig,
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
		// The local absolutePath hides the inherited field of the same name, so that field stays
		// unset here; the base deleteTempFiles fills it in later when it needs it.
		String absolutePath = new File(backupSet.getTempDirectory(),
										backupSet.getID()).getAbsolutePath();
		File file = new File(absolutePath);

		fileCleaner3.deleteAll(file, true);
	}

	protected void createRequestGenerator()
	{

		requestGenerator = new FileNotesHandler(backupSetEvent, backupSet, jobName,
			slotLimiter, profile, backupType);
	}

	protected void createRemoteBackup(boolean shareMedia)
	{

		remoteBackup = new FileBackupTask(profile,
			backupSet,
			remoteTree,
			backupSetEvent, backupLabel,
			requestGenerator);
	}

	protected void createLocalBackup(boolean shareMedia)
	{

				localBackup = new FileRestoreTask(profile,
												 backupSet,
												 localTree,
												 backupSetEvent,
												 backupLabel,
												 shareMedia,
												 localCopyEnabled,
												 localChangeFile);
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
			// The last backup time and the profile copy are written only when this RPC and its log
			// call succeed; any exception skips both and is reported as an error event.
			EndBackup.LotusNotes rpc = new EndBackup.LotusNotes( host,
				port,
				backupSetName,
				jobName,
				jobInfo.getStartTime(),
				stopSuccessKey, profile);
			rpc.log( backupSetEvent);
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
		// This is outside the try block, so the end event is fired even when the end RPC failed.
		backupSetEvent.fireLogEndLocalEvent(stopSuccessKey);
	}

	@SneakyThrows
	protected void prepareExecute()
	{
		// Unlike the base prepareExecute, this does not call super.prepareModules. @SneakyThrows
		// lets the checked Exception escape without a throws clause.
		if (!isModuleEnabled())
			throw new Exception(obcRes.getMessage("BS_LOTUS_NOTES_MODULE_NOT_ENABLED"));
	}

	protected boolean isModuleEnabled()
	{
		return profile.isLicensed() &&
		profile.getModuleSettings().isLotusNotesEnabled();
	}

}
