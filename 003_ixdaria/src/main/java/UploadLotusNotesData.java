import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.LotusAltSecondaryTask;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupRequestTask;

import java.io.File;

/**
 * Command-line entry point that runs a LotusAltSecondaryTask for one backup set. main validates
 * four required arguments and an optional setting-home directory, then builds an AppConfig.
 * uploadBackupSet then loads the profile, finds the set by ID or name, enables backup privileges
 * and runs the task. LotusBackupManager.releaseManager runs in a finally block. The process ends
 * with exit code 0 on success, or -1 after printing the arguments and stack trace.
 */
public class UploadLotusNotesData extends BackupSetHelper {
	public static void main(String[] args) {
		try {
			// The setting home is the optional fifth argument; fewer than four arguments print the
			// usage line and exit -1.
			if (args.length < 4) {
				System.err.println("Usage: java UploadLotusNotesData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
				System.exit(-1);
				return;
			}
			
			String sObmHome = args[0];
			File fObmHome = new File(sObmHome);
			if ((!fObmHome.exists()) || (!fObmHome.isDirectory())) {
				throw new Exception("[UploadLotusNotesData.main] OBM_HOME '" + fObmHome.getAbsolutePath() + "' does not exist.");
			}
			
			String sBackupSet = args[1];
			String sBackupJob = args[2];
			String sBackupType = args[3];
			String sNewHome = null; 

			// An optional setting home must already exist as a directory; otherwise sNewHome stays
			// null for AppConfig.
			if (args.length > 4) {
				// Setting Home
				sNewHome = args[4];
				File fNewHome = new File(sNewHome);
				if ((!fNewHome.exists()) || (!fNewHome.isDirectory())) {
					throw new Exception("[UploadLotusNotesData.main] SETTING_HOME '" + fNewHome.getAbsolutePath() + "' does not exist.");
				}
			}	
			AppConfig appConfig = new AppConfig(sObmHome, sNewHome);
			try {
				uploadBackupSet(appConfig, sBackupSet, sBackupJob, sBackupType, "");
			} finally {
				// Release happens on both success and failure, so the manager is freed before
				// System.exit is reached in either path.
				LotusBackupManager.releaseManager();;				
			}
			System.exit(0);
		} catch (Throwable t) {
			printArguments("[UploadLotusNotesData.main]", args);
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	private static void uploadBackupSet(AppConfig appConfig, String sBackupSetID, String sBackupJob, String sBackupType, String sNewHome) throws Throwable {
		loadProfileWithRetry(appConfig);
		// The ID lookup comes first; the name lookup is only a fallback when no set has that ID.
		BackupSet backupSet = appConfig.getBackupSetList().getBackupSetById(sBackupSetID);
		if (backupSet == null) {
			backupSet = appConfig.getBackupSetList().getBackupSetByName(sBackupSetID);
		}
		if (backupSet == null) {
			throw new Exception("[UploadLotusNotesData.uploadBackupSet] Cannot find Backup Set '" + sBackupSetID + "'");
		}		
		BackupSetEvent evt = new BackupSetEvent();
		// The event object created here collects the privilege step and is then shared with the
		// task.
		BackupRequestTask.enableBackupPrivilege2(backupSet, evt);
		new LotusAltSecondaryTask(appConfig, backupSet, sBackupJob, sBackupType, evt, sNewHome).run();
	}
}
