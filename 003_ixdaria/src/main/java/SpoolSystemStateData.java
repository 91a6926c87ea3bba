/*
 * A command-line tool that spools a Windows System State backup set through
 * SystemStateBackupLogic. main requires four arguments but reads only the home directory, the set
 * ID or name and the backup job; the optional fifth argument is SETTING_HOME. spoolBackupSet loads
 * the profile, resolves the set by ID and then by name, enables backup privilege and runs the
 * logic with an empty backup type. A Throwable prints only the stack trace, without the arguments,
 * and exits with -1.
 */
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.SystemStateBackupLogic;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupRequestTask;

import java.io.File;

public class SpoolSystemStateData extends BackupSetHelper {

  public static void main(String[] args) {

    try {

      // Four arguments are required here even though args[3] is never read below.
      if (args.length < 4) {
        System.err.println("Usage: java SpoolSystemStateData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
        System.exit(-1);
        return;
      }

      String pOBHome = args[0];
      File hOBHome = new File(pOBHome);

      if (!hOBHome.exists() || !hOBHome.isDirectory()) {
        throw new Exception("[SpoolSystemStateData.main] OBM_HOME '" + hOBHome.getAbsolutePath() + "' does not exist.");
      }

      String sBackupSetId = args[1];
      String sBackupJob = args[2];
      // SETTING_HOME stays null when it is omitted, and AppConfig receives that null.
      String pSettingHome = null;

      if (args.length > 4) {
        pSettingHome = args[4];

        File hSettingHome = new File(pSettingHome);
        if (!hSettingHome.exists() || !hSettingHome.isDirectory()) {
          throw new Exception("[SpoolSystemStateData.main] SETTING_HOME '" + hSettingHome.getAbsolutePath() + "' does not exist.");
        }
      }

      AppConfig hAppConfg = new AppConfig(pOBHome, pSettingHome);

      spoolBackupSet(hAppConfg, sBackupSetId, sBackupJob);

      System.exit(0);
    } catch (Throwable t) {

      // Unlike the sibling tools, this catch does not call printArguments, so only the stack trace
      // is shown.
      t.printStackTrace(System.err);

      System.exit(-1);
    }
  }

  private static void spoolBackupSet(AppConfig hAppConfg,
                                     String sBackupSetId,
                                     String sBackupJob)
      throws Exception {

    loadProfileWithRetry(hAppConfg);

    // The set is found by ID first and by name only if that returns null. An exception is thrown
    // if neither lookup succeeds.
    BackupSet hBackupSet = hAppConfg.getBackupSetList().getBackupSetById(sBackupSetId);

    if (hBackupSet == null) {
      hBackupSet = hAppConfg.getBackupSetList().getBackupSetByName(sBackupSetId);
    }

    if (hBackupSet == null) {
      throw new Exception("[SpoolSystemStateData.spoolBackupSet] Cannot find Backup Set '" + sBackupSetId + "'");
    }

    BackupSetEvent hListener = new BackupSetEvent();

    BackupRequestTask.enableBackupPrivilege2(hBackupSet, hListener);

    // The backup type is always "" here, whatever was given on the command line.
    SystemStateBackupLogic hSystemStateBackupLogic = new SystemStateBackupLogic(hAppConfg, hBackupSet, sBackupJob, "", hListener);

    hSystemStateBackupLogic.run();
  }
}
