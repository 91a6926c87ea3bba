/*
 * Static helpers for command-line backup runs. loadProfileWithRetry fetches the user profile and
 * keeps retrying failures other than login errors until a fixed deadline. findBackupSet picks one
 * backup set from the loaded configuration by ID or by name, or falls back to the first set.
 * printArguments dumps an argument array to standard error.
 */
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetCatalog;
import com.ixdaria.obc.LoginException;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.core.AppConfig;

import java.util.ArrayList;

abstract class BackupSetHelper
{
    /**
     * Each attempt builds a new ProfileLoader. Success leaves the labelled block. A LoginException
     * is rethrown at once, because waiting will not fix bad credentials. Any other failure sleeps
     * and tries again until the deadline. With 60-second sleeps and a 30-minute limit, that allows
     * roughly thirty attempts before the next failure is rethrown to the caller.
     */
    protected static void loadProfileWithRetry(AppConfig appConfig) throws LoginException, java.io.IOException
    {
        long sleepTimeInSec = 60;
        // give up after 30 minutes of retrying
        long maxRetryTime = 30 * 60 * 1000L;
        // The label lets a successful load break out of the otherwise endless do-while loop.
        retry:
        {
            long stopTime = System.currentTimeMillis() + maxRetryTime;
            SleepTimer timer = new SleepTimer();
            int retries = 0;
            do
            {
            	try
            	{
                    new ProfileLoader(appConfig, null, false).load();
                    break retry;
            	}
            	catch (LoginException e)
            	{
            		throw e;
            	}
            	catch (Exception e)
                {
                    // The deadline is checked only after a failure, so a load that is still
                    // running when time runs out still gets to finish.
                    if (System.currentTimeMillis() > stopTime)
                    {
                        System.err.println("Maximum retry reached. Giving up !");
                        System.err.flush();
                        throw e;
                    }
                    System.err.println("Unable to get profile from server! Error=" + e.getMessage());
                    System.err.println("Sleeping for " + Long.toString(sleepTimeInSec) + " sec ...");
                    System.err.flush();
                    timer.sleep(1000L * sleepTimeInSec);
                    retries++;
                }
            } while (true);
        }
    }

    /**
     * Fails with an exception when the configuration, its catalog or its set list is missing or
     * empty. Otherwise the name or ID is trimmed before it is used.
     */
    protected static BackupSet findBackupSet(AppConfig projectInfo, String backupSetString) throws Exception
    {
        if (projectInfo == null)
        {
            throw new NullPointerException("ProjectInfo must not be null.");
        }
        BackupSetCatalog backupSetList = projectInfo.getBackupSetList();
        if (backupSetList == null)
        {
            throw new Exception("User profile not found.");
        }
        ArrayList profileList = backupSetList.getBackupSets();
        if ((profileList == null) || (profileList.size() <= 0))
        {
            throw new Exception("No backup set found.");
        }
        String backupSetNameOrID = "";
        if (backupSetString != null)
        {
            backupSetNameOrID = backupSetString.trim();
        }
        // When the configuration is not OBM, the first set is returned whatever name was given. An
        // OBM profile with exactly one set and a blank name also gets that set.
        if (!projectInfo.isObm() || ((profileList.size() == 1) && ("".equals(backupSetNameOrID))))
        {
            return (BackupSet) profileList.get(0);
        }
        if ("".equals(backupSetNameOrID))
        {
            throw new NullPointerException("Backup set name or ID must not be null.");
        }
        // The text is tried first as an ID and then as a name, so " 42 " is trimmed to "42" and an
        // ID match wins over a set named "42".
        BackupSet backupSet = backupSetList.getBackupSetByID(backupSetNameOrID);
        if (backupSet == null)
        {
            backupSet = projectInfo.getBackupSetList().getBackupSetByName(backupSetNameOrID);
        }
        if (backupSet == null)
        {
            throw new Exception("The backup set '" + backupSetNameOrID + "' cannot be found.");
        }
        return backupSet;
    }

    /**
     * Each argument goes on its own line to standard error, as "prefix args[0]=value".
     */
    protected static void printArguments(String prefix, String[] args)
    {
        System.err.println(prefix + " List of arguments:");
        for (int i = 0; i < args.length; i++)
        {
            System.err.println(prefix + " args[" + i + "]=" + args[i]);
        }
    }
}
