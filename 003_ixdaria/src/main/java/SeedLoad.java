/*
 * A command-line tool that seed-loads a backup set into a local output directory. main checks the
 * arguments, builds an AppConfig and calls runSeedLoad. runSeedLoad loads the profile, resolves
 * the backup set, enables backup privilege and then runs one task class, chosen from the set's
 * application type, with OUTPUT_DIR as the target. The shared console listener is attached to that
 * run's event object for the run's duration only. Any Throwable makes main print the arguments and
 * stack trace and exit with -1; a successful run exits with 0.
 */
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.SystemStateExpt;
import com.ixdaria.obc.AltRestoreCmd;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupTask;
import com.ixdaria.obc.DialogBackupJob;
import com.ixdaria.obc.ExchangeBackupTask;
import com.ixdaria.obc.ExchangeMapiBackupTask;
import com.ixdaria.obc.FileBackupJob;
import com.ixdaria.obc.FileBackupSetJob;
import com.ixdaria.obc.InventoryBackupTask;
import com.ixdaria.obc.LocalRestoreCmd;
import com.ixdaria.obc.LoginException;
import com.ixdaria.obc.LotusFullBackupTask;
import com.ixdaria.obc.LotusIncrementalBackupTask;
import com.ixdaria.obc.SqlServerBackupTask;
import com.ixdaria.obc.SystemStateBackupJob;
import com.ixdaria.obc.UnsupportedPlatformException2;
import com.ixdaria.obc.VirtualMachineBackupTask;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupRequestTask;

import java.io.File;
import java.util.EventListener;

/**
 * <p>
 * Utility class that executes seed loading for a Backup Set.
 * </p>
 * <p>
 * Usage: SeedLoad APP_HOME BACKUP_SET OUTPUT_DIR [BACKUP_TYPE [SETTING_HOME]].
 * </p>
 */
public class SeedLoad extends BackupSetHelper {

	/**
	 * One console listener is shared by every call of runSeedLoad. Each run adds it to its own
	 * BackupSetEvent and removes it in finally, so progress from the privilege step and the task
	 * reaches the console.
	 */
	private static EventListener listener = new ConsoleEventListener();

	/**
	 * The steps must run in this order: the profile has to load before findBackupSet can resolve
	 * the set, and privilege is enabled before any task is built. Exceptions are not handled here;
	 * they reach main's catch.
	 */
	private static void runSeedLoad(AppConfig hOB, String sBackupSet, String pForeignArcDir, String pBackupType) throws SystemStateExpt.SystemStateNotAvailable,
  UnsupportedPlatformException2, LoginException, Exception {

		loadProfileWithRetry(hOB);
		BackupSet hBackupSet = findBackupSet(hOB, sBackupSet);
		BackupSetEvent hListener = new BackupSetEvent();
		// The listener is attached before enableBackupPrivilege2, so events from the privilege
		// step are already reported.
		hListener.addListener(listener);
		try {
			BackupRequestTask.enableBackupPrivilege2(hBackupSet, hListener);

			String pApp = hBackupSet.getApplicationType();
			// The alternate backup path is always empty in this tool. Only pForeignArcDir, the
			// OUTPUT_DIR argument, tells the task where to write.
			final String pAltBackupPath = "";

			BackupTask hBackupTask;
			// The application type is matched with a case-sensitive equals, and a null type
			// matches no branch. For example, "MySQL" builds a LocalRestoreCmd, while "mysql" or
			// null falls through to FileBackupJob.
			if ("Lotus Domino".equals(pApp)) {
				hBackupTask = new LotusFullBackupTask(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("Lotus Notes".equals(pApp)) {
				hBackupTask = new LotusIncrementalBackupTask(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("Microsoft Exchange Server".equals(pApp)) {
				hBackupTask = new ExchangeBackupTask(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("Microsoft Exchange Mail (MAPI)".equals(pApp)) {
				hBackupTask = new ExchangeMapiBackupTask(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("Microsoft SQL Server".equals(pApp)) {
				hBackupTask = new SqlServerBackupTask(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("Microsoft Windows Virtualization".equals(pApp)) {
				hBackupTask = new VirtualMachineBackupTask(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("Microsoft Windows System Backup".equals(pApp)) {
				hBackupTask = new InventoryBackupTask(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("MySQL".equals(pApp)) {
				hBackupTask = new LocalRestoreCmd(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("Oracle Database Server".equals(pApp)) {
				hBackupTask = new AltRestoreCmd(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("ShadowProtect Bare Metal".equals(pApp)) {
				hBackupTask = new FileBackupSetJob(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("System State".equals(pApp)) {
				hBackupTask = new SystemStateBackupJob(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener);
			} else if ("VMware Virtualization".equals(pApp)) {
				// This is the only constructor that takes an extra trailing argument, and it is
				// passed null.
				hBackupTask = new DialogBackupJob(hOB, hBackupSet, pAltBackupPath, pBackupType, pForeignArcDir, hListener, null);
			} else {
				// The default branch is the only one that does not receive pBackupType, so any
				// BACKUP_TYPE given for a set that lands here is ignored.
				hBackupTask = new FileBackupJob(hOB, hBackupSet, pAltBackupPath, pForeignArcDir, hListener);
			}
			hBackupTask.run();
		} finally {
			// This runs whether the privilege step, the task construction or run() throws, so the
			// shared listener is always detached.
			hListener.removeListener(listener);
		}
	}

	/**
	 * Entry point of the seed load utility.
	 * 
	 * @param args APP_HOME BACKUP_SET OUTPUT_DIR (BACKUP_TYPE)? (SETTING_HOME)?, or -help
	 */
	public static void main(String[] args) {

		final String tag = "[SeedLoad.main]";

		try {
			// "-help" is recognised in any letter case, but only when it is the sole argument.
			// With more arguments it would be read as APP_HOME.
			if (args.length == 1 && "-help".equals(args[0].toLowerCase())) {
				printUsage();
				System.exit(0);
			}

			// Fewer than three arguments print the usage text and exit with -1 before any file
			// checks.
			if (args.length < 3) {
				System.out.println(tag + " missing operand");
				printUsage();
				System.exit(-1);
			}

			final String pAppHome = args[0];
			final File hAppHome = new File(pAppHome);
			// A missing APP_HOME throws here, so the catch below prints the arguments and stack
			// trace rather than the usage text.
			if (!hAppHome.isDirectory()) {
				String mesg = tag + " The specified application installation location (APP_HOME) '" + hAppHome.getAbsolutePath() + "' does not exist.";
				throw new Exception(mesg);
			}

			final String sBackupSet = args[1];
			final String pForeignArcDir = args[2];
			// When BACKUP_TYPE is absent it becomes "", which the validation accepts and which is
			// passed on unchanged.
			final String pBackupTypeArg = (args.length > 3) ? args[3] : "";

			// type can be FILE, DATABASE, DIFFERENTIAL, LOG or COPY
			final String pBackupType = pBackupTypeArg.toUpperCase();
			
			final boolean isValid = "".equals(pBackupType) ||
					"FILE".equals(pBackupType) ||
					"DATABASE".equals(pBackupType) ||
					"DIFFERENTIAL".equals(pBackupType) ||
					"LOG".equals(pBackupType) ||
					"COPY".equals(pBackupType);

			if (!isValid) {
				String mesg = tag + " The specified BACKUP TYPE '" + pBackupTypeArg + "' is invalid";
				throw new Exception(mesg);
			}

			// SETTING_HOME defaults to "", and an empty value skips the directory check. AppConfig
			// therefore receives "" here, not null as in the Spool tools.
			final String pSettingHome = (args.length > 4) ? args[4] : "";
			if (!"".equals(pSettingHome)) {
				File hSettingHome = new File(pSettingHome);
				if (!hSettingHome.isDirectory()) {
					String mesg = tag + " The specified user settings location (SETTING_HOME) '" + hSettingHome.getAbsolutePath() + "' does not exist.";
					throw new Exception(mesg);
				}
			}

			runSeedLoad(new AppConfig(pAppHome, pSettingHome), sBackupSet, pForeignArcDir, pBackupType);

		} catch (Throwable t) {

			// The catch covers Errors as well as Exceptions, so a missing class or a failure in
			// the task still ends with exit code -1.
			printArguments(tag, args);
			t.printStackTrace(System.err);
			System.exit(-1);
		}

		// This point is reached only when runSeedLoad returns normally.
		System.exit(0);
	}

	/**
	 * The usage text goes to stdout and is shared by the -help path and the missing-operand path.
	 */
	private static void printUsage() {

		System.out.println();
		System.out.println("Usage: SeedLoad APP_HOME BACKUP_SET OUTPUT_DIR [BACKUP_TYPE [SETTING_HOME]]");
		System.out.println("   or: SeedLoad -help");
		System.out.println("Seed load the BACKUP_SET.");
		System.out.println("In the -help form, display this help and exit.");
		System.out.println();
		System.out.println("  APP_HOME       specify the DIRECTORY of application installation location");
		System.out.println("  BACKUP_SET     specify the BACKUP SET NAME, or ID");
		System.out.println("  OUTPUT_DIR     specify the DIRECTORY to backup files to");
		System.out.println("  BACKUP_TYPE    specify the BACKUP TYPE");
		System.out.println("                 FILE:         File backup");
		System.out.println("                 DATABASE:     Full database backup");
		System.out.println("                 DIFFERENTIAL: Differential database backup");
		System.out.println("                 LOG:          Log database backup");
		System.out.println("                 For Microsoft Exchange 2010,");
		System.out.println("                 DATABASE:     Full database backup");
		System.out.println("                 DIFFERENTIAL: Differential database backup");
		System.out.println("                 LOG:          Incremental database backup");
		System.out.println("                 COPY:         Copy database backup");
		System.out.println("  SETTING_HOME   specify the DIRECTORY of user settings location");
		System.out.println("                 (e.g., the default location is C:\\Users\\%USERNAME%\\.obm)");
	}
}
