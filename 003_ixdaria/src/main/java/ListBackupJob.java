/*
 * Lists the times of every backup job run for one backup set. main checks the application
 * directory and the optional settings directory, builds an AppConfig and a ListBackupJob, whose
 * constructor already loads the profile, and then calls listBackupJobs. That method fetches the
 * profile again, finds the set by name and prints each job time, grouped by the dates
 * RestoreListCmd reports. Any failure in main prints the arguments and stack trace and exits -1;
 * success exits 0.
 */
import com.ixdaria.obc.ConnectionException;
import com.ixdaria.obc.ResourceException;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.RestoreListCmd;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.NameVector;
import com.ixdaria.obc.NameEntry;
import com.ixdaria.obc.PairEntry2;
import com.ixdaria.obc.PairVector;

import java.io.File;
import java.io.IOException;

/**
 * Example class to list out all backupJob which ran under the backup set
 */
public class ListBackupJob extends BackupSetHelper {

	// Profile settings
	private AppConfig profile;
	/**
	 * Empty when no set name was given; it is passed to findBackupSet as is.
	 */
	private String backupSetName = "";

	public ListBackupJob(AppConfig pr, String backupSetName) {
		profile = pr;
		this.backupSetName = backupSetName;
        // Loading here makes the object ready once constructed; an exception from the load is only
        // printed, not thrown.
        loadProfile();
	}

	/** Function to loadProfile */
	public void loadProfile() {
		try {
			loadProfileWithRetry(profile);
		}
		catch (Exception e) {
			System.out.println("Unable to get Profile, Reason =" + e.getMessage());
		}
	}

	/** Function to list out all backupJob which ran under the backup set */
	public void listBackupJobs() throws Exception {

		// Fetches the profile again through ProfileLoader; unlike the constructor's load, its
		// exceptions propagate to the caller.
		new ProfileLoader(profile, null, false).fetchProfile();

        // The usage text says this may be the set's name or its ID.
        BackupSet bs = findBackupSet(profile, this.backupSetName);
        //List out All Backup History
        System.out.println(bs.getName() + " [" + bs.getId() + "]");
        // Works on two levels: the job dates of the set, then the job times of each date. Only the
        // first element of each time pair is printed, one line per job.
        NameVector dateOnly = RestoreListCmd.listBackupJobDates(profile,bs.getId());
        for (int i = 0; i < dateOnly.size(); i++) {
            NameEntry date = (NameEntry) dateOnly.get(i);
            PairVector timeOnly = RestoreListCmd.listBackupJobTimes (profile,bs.getId(),date.getName(), true);
            for (int j = 0; j < timeOnly.size(); j++) {
                PairEntry2 jobTime = (PairEntry2) timeOnly.get(j);
                System.out.println(jobTime.getFirst());
            }
        }
	}

	public static void main(String[] args) {
        final String METHOD_NAME = "[ListBackupJob.main]";
		try {
            String appHome = "";
            String settingHome = "";
            String backupSetName = "";	        
			// -help is recognised in any case, but only when it is the sole argument.
			if(args.length == 1 && "-help".equals(args[0].toLowerCase())) {
            	printUsage();
            	System.exit(0);
            }

            if(args.length > 0){
                appHome = args[0];
                File appHomeFile = new File(appHome);
                if (!appHomeFile.isDirectory()){
                    throw new Exception(METHOD_NAME
                                    + " The specified application installation location (APP_HOME) '"
                                    + appHomeFile.getAbsolutePath()
                                    + "' does not exist.");
                }
            }else {
                // With no arguments, the application home defaults to the parent of the working
                // directory and the set name stays empty.
                appHome = ".."; 
            }

            if(args.length > 1)
                backupSetName = args[1];
            else
                backupSetName = "";
            
            if(args.length > 2)
                settingHome = args[2];
            else
                settingHome = "";

            // An empty settings home skips the check and reaches AppConfig as an empty string.
            if (!"".equals(settingHome)){
                File settingHomeFile = new File(settingHome);
                if (!settingHomeFile.isDirectory()){
                    throw new Exception(METHOD_NAME
                                    + " The specified user settings location (SETTING_HOME) '"
                                    + settingHomeFile.getAbsolutePath()
                                    + "' does not exist.");
                }
            }

			AppConfig profile = new AppConfig(appHome, settingHome);
            new ListBackupJob(profile,backupSetName).listBackupJobs();

		} catch(Exception e){
			printArguments(METHOD_NAME, args);
			e.printStackTrace(System.err);
			System.exit(-1);		
		}
		System.exit(0);
	}
	
	private static void printUsage() {
		System.out.println();
   		System.out.println("Usage: ListBackupJob APP_HOME [BACKUP_SET [SETTING_HOME]]");
		System.out.println("   or: ListBackupJob -help");
		System.out.println("List all backup jobs which ran under BACKUP_SET.");
		System.out.println("In the -help form, display this help and exit.");
		System.out.println();
	    System.out.println("  APP_HOME       specify the DIRECTORY of application installation location");
   		System.out.println("  BACKUP_SET     specify the BACKUP SET NAME, or ID");
   		System.out.println("  SETTING_HOME   specify the DIRECTORY of user settings location");
        System.out.println("                 (e.g., the default location is C:\\Users\\%USERNAME%\\.obm)");
	}
}
