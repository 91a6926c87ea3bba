/*
 * A command-line tool that spools an Oracle database backup set through OracleDbBackupLogic. main
 * needs four arguments (home directory, set ID or name, backup job, backup type) plus an optional
 * SETTING_HOME, checks the directories and builds an AppConfig. spoolBackupSet loads the profile,
 * resolves the set by ID and then by name, enables backup privilege and runs the logic. Any
 * Throwable prints the arguments and stack trace and exits with -1; success exits with 0.
 */
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.LoginException;
import com.ixdaria.obc.OracleDbBackupLogic;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupRequestTask;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class SpoolOracleDBData extends BackupSetHelper {

  public static void main(String[] args) {

    try {

      // Fewer than four arguments print usage to stderr and exit with -1. The following return is
      // never reached.
      if (args.length < 4) {
        System.err.println("Usage: java SpoolOracleDBData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
        System.exit(-1);
        return;
      }

      String pOBHome = args[0];
      File hOBHome = new File(pOBHome);

      if (!hOBHome.exists() || !hOBHome.isDirectory()) {
        throw new Exception("[SpoolOracleDBData.main] OBM_HOME '" + hOBHome.getAbsolutePath() + "' does not exist.");
      }

      String sBackupSetId = args[1];
      String sBackupJob = args[2];
      String sDBBackupType = args[3];
      // SETTING_HOME stays null when it is omitted, and AppConfig receives that null.
      String pSettingHome = null;

      if (args.length > 4) {
        pSettingHome = args[4];

        File hSettingHome = new File(pSettingHome);
        if (!hSettingHome.exists() || !hSettingHome.isDirectory()) {
          throw new Exception("[SpoolOracleDBData.main] SETTING_HOME '" + hSettingHome.getAbsolutePath() + "' does not exist.");
        }
      }

      AppConfig hAppConfg = new AppConfig(pOBHome, pSettingHome);
      // If this throws, exit 0 is skipped and the catch exits with -1.
      spoolBackupSet(hAppConfg, sBackupSetId, sBackupJob, sDBBackupType);

      System.exit(0);
    } catch (Throwable t) {

      printArguments("[SpoolOracleDBData.main]", args);
      t.printStackTrace(System.err);

      System.exit(-1);
    }
  }

  /**
   * Unlike the other tools, this method declares specific checked exceptions rather than
   * Exception, so every call in it has to fit within LoginException, IOException and SQLException.
   */
  private static void spoolBackupSet(AppConfig hOB,
                                     String sBackupSetId,
                                     String sBackupJob,
                                     String sDBBackupType)
      throws LoginException, IOException, SQLException {

    loadProfileWithRetry(hOB);

    // The ID lookup runs first; the name lookup runs only if the ID lookup returns null.
    BackupSet hBackupSet = hOB.getBackupSetList().getBackupSetById(sBackupSetId);

    if (hBackupSet == null) {
      hBackupSet = hOB.getBackupSetList().getBackupSetByName(sBackupSetId);
    }

    if (hBackupSet == null) {
      // The message is printed here and then appears again in the stack trace that main prints.
      // IllegalArgumentException is unchecked, so it needs no throws entry.
      System.err.println("[SpoolOracleDBData.spoolBackupSet] Cannot find Backup Set '" + sBackupSetId + "'");
      throw new IllegalArgumentException("[SpoolOracleDBData.spoolBackupSet] Cannot find Backup Set '" + sBackupSetId + "'");
    }

    // No listener is attached to this event object before it is used.
    BackupSetEvent hListener = new BackupSetEvent();

    BackupRequestTask.enableBackupPrivilege2(hBackupSet, hListener);

    OracleDbBackupLogic hOracleDBLogic = new OracleDbBackupLogic(hOB, hBackupSet, sBackupJob, sDBBackupType, hListener);

    hOracleDBLogic.run();
  }
}
