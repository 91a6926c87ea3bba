/*
 * Command-line entry point that backs up one backup set through a MapiSecondaryTask. main
 * validates three required arguments and an optional setting-home directory, then passes a new
 * AppConfig to uploadBackupSet. That method loads the profile, resolves the set by ID or name and
 * enables backup privileges. It then asks MAPIManagerFactory for a manager built from the set's
 * backup source. The task runs with that manager, and the manager's session is released in a
 * finally block.
 */
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.MAPIManagerFactory;
import com.ixdaria.obc.MapiSecondaryTask;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupRequestTask;

import java.io.File;

public class UploadMAPIMailData extends BackupSetHelper {
	public static void main(String[] args) {
		try {
			// Only three arguments are required here; the setting home is the fourth argument,
			// args[3], unlike the other upload commands.
			if (args.length < 3) {
				System.err.println("Usage: java UploadMAPIMailData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [SETTING_HOME] [DEBUG]");
				System.exit(-1);
				return;
			}
			
			String sObmHome = args[0];
			File fObmHome = new File(sObmHome);
			if ((!fObmHome.exists()) || (!fObmHome.isDirectory())) {
				throw new Exception("[UploadMAPIMailData.main] OBM_HOME '" + fObmHome.getAbsolutePath() + "' does not exist.");
			}
			
			String sBackupSet = args[1];
			String sBackupJob = args[2];
			String sNewHome = null; 

			// With no fourth argument the setting home stays null and AppConfig is built without
			// one.
			if (args.length > 3) {
				// Setting Home
				sNewHome = args[3];
				File fNewHome = new File(sNewHome);
				if ((!fNewHome.exists()) || (!fNewHome.isDirectory())) {
					throw new Exception("[UploadMAPIMailData.main] SETTING_HOME '" + fNewHome.getAbsolutePath() + "' does not exist.");
				}
			}	
			uploadBackupSet(new AppConfig(sObmHome, sNewHome), sBackupSet, sBackupJob);
			System.exit(0);
		} catch (Throwable t) {
			printArguments("[UploadMAPIMailData.main]", args);
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	private static void uploadBackupSet(AppConfig appConfig, String sBackupSetID, String sBackupJob) throws Throwable {
		// The profile must be loaded before getBackupSetList can find the configured sets.
		loadProfileWithRetry(appConfig);
		
		BackupSet backupSet = appConfig.getBackupSetList().getBackupSetById(sBackupSetID);
		if (backupSet == null) {
			backupSet = appConfig.getBackupSetList().getBackupSetByName(sBackupSetID);
		}
		if (backupSet == null) {
			throw new Exception("[UploadMAPIMailData.uploadBackupSet] Cannot find Backup Set '" + sBackupSetID + "'");
		}
		BackupSetEvent evt = new BackupSetEvent();
		BackupRequestTask.enableBackupPrivilege2(backupSet, evt);
		// The manager is created only after privileges are enabled and uses the same event object
		// that the task receives.
		MAPIExMessageBackupManager mapiBackupManager = MAPIManagerFactory.createManager(appConfig, backupSet.getBackupSource(), evt);
		try {
			new MapiSecondaryTask(appConfig, backupSet, sBackupJob, evt, "", mapiBackupManager).run();
		} finally {
			// The session is released even if the task throws; the exception still propagates to
			// main, which prints it and exits -1.
			mapiBackupManager.releaseSession();
		}
	}
}
