import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.SystemStateBackup;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupRequestTask;

import java.io.File;

/**
 * Command-line entry point that runs a SystemStateBackup for one backup set. main requires at
 * least four arguments and takes the optional setting home from the fifth. It builds an AppConfig
 * and calls uploadBackupSet. That method loads the profile, resolves the set by ID or else by
 * name, enables backup privileges and runs the backup. Exit code 0 means success; -1 means a usage
 * error or a failure.
 */
public class UploadSystemStateData extends BackupSetHelper {
	public static void main(String[] args) {
		try {
			// Fewer than four arguments print the usage line and exit -1.
			if (args.length < 4) {
				System.err.println("Usage: java UploadSystemStateData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
				System.exit(-1);
				return;
			}
			
			String sObmHome = args[0];
			File fObmHome = new File(sObmHome);
			if ((!fObmHome.exists()) || (!fObmHome.isDirectory())) {
				throw new Exception("[UploadSystemStateData.main] OBM_HOME '" + fObmHome.getAbsolutePath() + "' does not exist.");
			}
			
			String sBackupSet = args[1];
			String sBackupJob = args[2];
			String sNewHome = null; 

			// The setting home is read from args[4] only when a fifth argument exists, and must be
			// an existing directory.
			if (args.length > 4) {
				// Setting Home
				sNewHome = args[4];
				File fNewHome = new File(sNewHome);
				if ((!fNewHome.exists()) || (!fNewHome.isDirectory())) {
					throw new Exception("[UploadSystemStateData.main] SETTING_HOME '" + fNewHome.getAbsolutePath() + "' does not exist.");
				}
			}
			uploadBackupSet(new AppConfig(sObmHome, sNewHome), sBackupSet, sBackupJob, "");
			System.exit(0);
		} catch (Throwable t) {
			// Unlike the other upload commands, a failure here prints only the stack trace, not
			// the argument list.
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	private static void uploadBackupSet(AppConfig appConfig, String sBackupSetID, String sBackupJob, String sNewHome) throws Throwable {
		loadProfileWithRetry(appConfig);
		// The argument is tried as a backup-set ID and then as a name before the upload gives up.
		BackupSet backupSet = appConfig.getBackupSetList().getBackupSetById(sBackupSetID);
		if (backupSet == null) {
			backupSet = appConfig.getBackupSetList().getBackupSetByName(sBackupSetID);
		}
		if (backupSet == null) {
			throw new Exception("[UploadSystemStateData.uploadBackupSet] Cannot find Backup Set '" + sBackupSetID + "'");
		}		
		BackupSetEvent evt = new BackupSetEvent();
		// The event object used for the privilege step is passed on to SystemStateBackup.
		BackupRequestTask.enableBackupPrivilege2(backupSet, evt);
		new SystemStateBackup(appConfig, backupSet, sBackupJob, "", evt, sNewHome).run();
	}
}
