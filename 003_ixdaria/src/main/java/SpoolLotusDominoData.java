/*
 * A command-line tool that spools a Lotus Domino backup set through LotusPrimaryTask. main needs
 * four arguments (home directory, set ID or name, backup job, backup type) plus an optional
 * SETTING_HOME, and checks that both locations are directories. spoolBackupSet loads the profile,
 * resolves the set by ID and then by name, enables backup privilege and runs the task.
 * LotusBackupManager.releaseManager runs in finally, on both success and failure, before the
 * process exits.
 */
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.LotusPrimaryTask;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupRequestTask;

import java.io.File;

public class SpoolLotusDominoData extends BackupSetHelper {

  public static void main(String[] args) {

    try {
      // Fewer than four arguments print usage to stderr and exit with -1. The following return is
      // never reached, because System.exit does not return.
      if (args.length < 4) {
        System.err.println("Usage: java SpoolLotusDominoData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
        System.exit(-1);
        return;
      }

      String pOBHome = args[0];
      File hOBHome = new File(pOBHome);

      if (!hOBHome.exists() || !hOBHome.isDirectory()) {
        throw new Exception("[SpoolLotusDominoData.main] OBM_HOME '" + hOBHome.getAbsolutePath() + "' does not exist.");
      }

      String sBackupSetId = args[1];
      String sBackupJob = args[2];
      String sDBBackupType = args[3];
      // When SETTING_HOME is omitted it stays null, and that null is what AppConfig receives.
      String pSettingHome = null;

      if (args.length > 4) {
        pSettingHome = args[4];

        File hSettingHome = new File(pSettingHome);
        if (!hSettingHome.exists() || !hSettingHome.isDirectory()) {
          throw new Exception("[SpoolLotusDominoData.main] SETTING_HOME '" + hSettingHome.getAbsolutePath() + "' does not exist.");
        }
      }

      AppConfig hAppConfg = new AppConfig(pOBHome, pSettingHome);

      try {
        spoolBackupSet(hAppConfg, sBackupSetId, sBackupJob, sDBBackupType);
      } finally {
        // Because this is in finally, the manager is released even when spoolBackupSet throws. The
        // exception then goes on to the outer catch, which exits with -1.
        LotusBackupManager.releaseManager();
      }

      System.exit(0);
    } catch (Throwable t) {

      printArguments("[SpoolLotusDominoData.main]", args);
      t.printStackTrace(System.err);

      System.exit(-1);
    }
  }

  private static void spoolBackupSet(AppConfig hOB,
                                     String sBackupSetId,
                                     String sBackupJob,
                                     String pDBBackupType)
      throws Exception {

    loadProfileWithRetry(hOB);

    // The argument is tried first as an ID. Only when that returns null is it tried as a name, and
    // if both return null an exception is thrown.
    BackupSet hBackupSet = hOB.getBackupSetList().getBackupSetById(sBackupSetId);

    if (hBackupSet == null) {
      hBackupSet = hOB.getBackupSetList().getBackupSetByName(sBackupSetId);
    }

    if (hBackupSet == null) {
      throw new Exception("[SpoolLotusDominoData.spoolBackupSet] Cannot find Backup Set '" + sBackupSetId + "'");
    }
    // No listener is added to this event object here, unlike in SeedLoad.
    BackupSetEvent hListener = new BackupSetEvent();
    BackupRequestTask.enableBackupPrivilege2(hBackupSet, hListener);
    LotusPrimaryTask hLotusPrimaryTask = new LotusPrimaryTask(hOB, hBackupSet, sBackupJob, pDBBackupType, hListener);
    hLotusPrimaryTask.run();
  }
}
