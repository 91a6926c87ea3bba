/*
 * Loads the profile for an application home and an optional settings home, after checking that
 * each path is an existing directory. It exits 0 on success. A missing argument exits -1 after
 * printing the usage; a bad directory or a failed load exits -1 after printing the arguments and
 * stack trace.
 */
import com.ixdaria.obc.core.AppConfig;

import java.io.File;

/**
 * Simple program that loads the profile for the given application and settings locations.
 */
public class GetProfile extends BackupSetHelper {
	public static void main(String[] args) {
		try {
			if (args.length < 1) {
				System.err.println("Usage: java GetProfile [OBM_HOME] [SETTING_HOME]");
				System.exit(-1);
				return ;
			}

			String obmHome = args[0];
			File home = new File(obmHome);
			if (!home.exists()||!home.isDirectory()) {
				throw new Exception("OBM_HOME '"
						+ home.getAbsolutePath()
						+ "' does not exist.");
			}

			AppConfig profile;
			// Without a second argument, the single-argument AppConfig constructor is used.
			if (args.length > 1) {
				String settingHome = args[1];
				File settingHomeFile = new File(settingHome);
				if (!settingHomeFile.exists()
						|| !settingHomeFile.isDirectory()) {
					throw new Exception("SETTING_HOME '"
							+ settingHomeFile
									.getAbsolutePath()
							+ "' does not exist.");
				}
				profile = new AppConfig(obmHome,
						settingHome);
			}
			else {
				profile = new AppConfig(obmHome);
			}

			BackupSetHelper.loadProfileWithRetry(profile);
			System.exit(0);
		}
		catch (Exception e) {
			printArguments("[GetProfile.main]", args);
			e.printStackTrace(System.err);
			System.exit(-1);
		}
	}
}
