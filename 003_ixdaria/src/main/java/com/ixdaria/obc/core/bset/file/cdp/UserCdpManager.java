package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetCatalog;
import com.ixdaria.obc.LoginException;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ProfileInputStream;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.RotatingLogger;
import com.ixdaria.obc.ServerAddress;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.idlebkp.ActivityConsole;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class UserCdpManager {
    /**
     * Continuous Data Protection User state 0
     */
    public static int STATE_ACTIVE = 0;

    /**
     * Continuous Data Protection User state with status 1 = user does not exist
     */
    public static int STATE_NOT_FOUND = 1;

    /**
     * Continuous Data Protection User state with status 2 = user locked
     */
    public static int STATE_LOCKED = 2;

    /**
     * Continuous Data Protection User state with status 3 = user suspended
     */
    public static int STATE_SUSPENDED = 3;

    /**
     * Thread to watch for profile update
     */
    private Thread watcher;

    /**
     * Local user home folder
     */
    private File userHome;

    /**
     * Profile file on user's local disk
     */
    private File profileFile;

    /**
     * Profile configuration object
     */
    private AppConfig profile;

    /**
     * Cloned copy of the profile configuration object
     */
    private AppConfig lastProfile;

    /**
     * Parent logger
     */
    private RotatingLogger logger;

    /**
     * Profile last modified time
     */
    private long lastModified = 0;

    /**
     * Tasks for uploading
     */
    private ArrayList tasks = new ArrayList();

    /**
     * Stop request status
     */
    public boolean stopRequested = false;

    /**
     * true if the Continuous Data Protection module is enabled;
     * false otherwise
     */
    private boolean cdpEnabled = false;

    /**
     * true if the tasks were removed and have to be restarted
     */
    private boolean needsRestart = false;

    /**
     * Sleeper
     */
    private SleepTimer sleeper = new SleepTimer();

    /**
     * Constructor
     *
     * @param profile AppConfig object
     * @param logAgent Parent logger
     * @throws LoginException If the initial profile load fails
     */
    public UserCdpManager(AppConfig profile, RotatingLogger logAgent) throws LoginException {
        this.watcher = new ProfileWatcher(this, "[Thread][CDPUpload]");
        this.profile = profile;
        this.userHome = profile.getWorkDir();
        this.logger = logAgent;

        if (!this.userHome.exists()) {
            FileUtil.createDirectory(userHome, true);
            try {
                this.makeWorldWritable(this.userHome.getAbsolutePath());
            } catch (Exception e) {
            }
        }

        this.profileFile = profile.getProfileFile();

        if (this.loadProfile()) {
            this.loadTasks();
        }

        this.watcher.start();

        if (BackupLogger.debug) {
            logAgent.log(getLogPrefix() + "[info]" + " New User : " + userHome);
        }
    }

    /**
     * Returns the user home full path
     *
     * @return Full path to the user home
     */
    public String getUserHome() {
        return this.userHome.getAbsolutePath();
    }

    /**
     * Makes the local user folder write-able
     *
     * @param userWorkDir Path to the local user work directory
     * @throws IOException If the command fails
     * @throws InterruptedException If the thread is terminated
     */
    public void makeWorldWritable(String userWorkDir) throws IOException, InterruptedException {
        if (Platform.isLinux || Platform.isMac) {

            String[] cmds = {
                "/bin/chmod", "-R", "777", userWorkDir
            };

            Process process = new ProcessBuilder(cmds).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            process.waitFor();
        }
    }

    /**
     * Runs each upload task once
     *
     * @param row CDPRowValue Object
     * @return Flag indicating if the task has been completed successfully
     */
    public boolean runTasks(a row) {
        int i = 0;
        boolean result = true;

        if (needsRestart) {
            try {
                new ProfileLoader(profile, null, false).load();
                lastModified = profileFile.lastModified();

                logger.log(getLogPrefix() + "[info]" + " Re-Start Continuous Data Protection for" + " User: '" + profile.getUserConfig().getLoginName() + "'," + " Home: '"
                                + userHome + "'");

                loadTasks();
                needsRestart = false;
            } catch (Exception e) {
                logger.log(getLogPrefix() + "[erro] " + e.getMessage());
            }
        }

        if (tasks == null || tasks.size() == 0) {
            return true;
        }

        for (i = 0; tasks != null && i < tasks.size(); i++) {
            if (stopRequested) {
                return true;
            }

            CdpUploadJob run = (CdpUploadJob) tasks.get(i);

            if (run.isModeNormal()) {
                // user does not exist
                removeTasksForState(STATE_NOT_FOUND);
                needsRestart = true;
                return true;
            } else if (run.isUserLocked()) {
                // user is locked
                removeTasksForState(STATE_LOCKED);
                needsRestart = true;
                return true;
            } else if (run.isUserSuspended()) {
                // user is suspended
                removeTasksForState(STATE_SUSPENDED);
                needsRestart = true;
                return true;
            }

            if (!run.upload(row)) {
                result = false;
            }
        }

        return result;
    }

    /** True while this user has upload tasks to hand changed files to. */
    public boolean hasActiveTasks() {
        return tasks != null && !tasks.isEmpty();
    }

    /**
     * Load all tasks from the profile
     */
    public void loadTasks() {
        int i = 0;

        if (stopRequested) {
            return;
        }

        cdpEnabled = this.profile.getBackupSetList().isCdpEnabled();

        if (!cdpEnabled) {
            if (tasks.isEmpty()) {
                logger.log(getLogPrefix() + "[info]" + " Cannot start Continuous Data Protection for" + " User: '" + profile.getUserConfig().getLoginName() + "',"
                                + " Home: '" + userHome + "'" + " reason= Continuous Data Protection module is disabled");
            } else {
                logger.log(getLogPrefix() + "[warn]" + " User: '" + profile.getUserConfig().getLoginName() + "'," + " Home:'" + profile.getWorkDir() + "'"
                                + " does not enable Continuous Data Protection module, all BackupSet will be terminated");
                clearTasks();
            }

            return;
        }

        ArrayList list = this.profile.getBackupSetList().getBackupSets();
        ArrayList newTasks = new ArrayList();

        for (i = 0; list != null && i < list.size(); i++) {
            BackupSet bset = (BackupSet) list.get(i);
            String bsetName = bset.getName() + " (" + bset.getId() + ")";

            if ("FILE".equals(bset.getType())) {
                if (bset.isCdpEnabled()) {
                    // CDP is enabled for this backupset
                    try {
                        boolean condition = false;

                        if (bset.isUploadOnIdle() || bset.isUploadOnScreenLock() || bset.isUploadOnScreenSaver()) {
                            condition = true;
                        }

                        // check if the backup is configured to run at certain state and the dll has been loaded
                        if (condition && !ActivityConsole.isDllLoaded()) {
                            String msg = "[info]";

                            msg = getLogPrefix() + msg + " BackupSet '" + bset.getName() + " (" + bset.getId() + ")'" + " is excluded from CDP! " + " Reason: this backupset is configured to upload during computer "
                                            + "is inactive; but the native code cannot be loaded successfully,"
                                            + " therefore cannot detect the activity of computer.";

                            logger.log(msg);
                        } else {
                            // this backupset should upload data to the server

                            CdpUploadJob run = this.findTask(bset);

                            if (run != null) {
                                run.reconfigure(profile, bset);
                                logger.log(getLogPrefix() + "[info]" + " Reload Continuous Data Protection for" + " BackupSet: '" + bsetName + "'");
                            } else {
                                run = new CdpUploadJob(profile, bset);
                                logger.log(getLogPrefix() + "[info]" + " Start Continuous Data Protection for" + " BackupSet: '" + bsetName + "'");

                            }

                            if (!newTasks.contains(run)) {
                                newTasks.add(run);
                            }
                        }
                    } catch (Exception e) {
                        logger.log(getLogPrefix() + "[erro] " + " BackupSet '" + bsetName + "' is excluded from CDP! " + " Reason: " + e.getMessage());
                    }
                } else {
                    // CDP is not enabled for this backupset on this computer

                    // this backupset should not upload data to the server
                    if (BackupSetCatalog.usesCdpHost(bset)) {
                        String hostValue = BackupSetCatalog.getCdpHost(bset);
                        if (!"".equals(hostValue) && !"?".equals(hostValue)) {
                            logger.log(getLogPrefix() + "[info]" + " BackupSet '" + bsetName + "' not run on this computer" + " because CDP host variable is set to '" + hostValue + "'"
                                            + " instead of '" + Platform.getHostName() + "'");
                        } else {
                            logger.log(getLogPrefix() + "[info]" + " BackupSet '" + bsetName + "' not run on this computer" + " because CDP host variable does not set.");
                        }
                    }
                }
            }
        }

        clearTasks();
        this.tasks = newTasks;
    }

    /**
     * End all upload tasks
     */
    public void endTasks() {
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            CdpUploadJob run = (CdpUploadJob) tasks.get(i);
            logger.log(getLogPrefix() + "[info]" + " End Continuous Data Protection for" + " BackupSet: '" + run.getBackupSet().getId() + "'");
            run.stop();
            run.finishBackup();
        }

        tasks.clear();
    }

    /**
     * Interupt all tasks when the CDP process is closed
     */
    public void shutdown() {
        stopRequested = true;
        sleeper.wakeUp();

        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            CdpUploadJob run = (CdpUploadJob) tasks.get(i);
            logger.log(getLogPrefix() + "[info]" + " Stop Continuous Data Protection for" + " BackupSet: '" + run.getBackupSet().getId() + "'");

            run.interruptBySystem();

            while (!run.finishBackup()) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        }

        logger.log(getLogPrefix() + "[info]" + " Stop Continuous Data Protection for" + " User: '" + this.profile.getUserConfig().getLoginName() + "'," + " Home: '" + userHome + "'");
    }

    /**
     * Interupt all tasks by Scheduler
     */
    public void halt() {

        stopRequested = true;

        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            CdpUploadJob run = (CdpUploadJob) tasks.get(i);

            run.interruptByScheduler();
            while (!run.finishBackup()) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Interupt all tasks on user request
     */
    public void abort() {
        stopRequested = true;

        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            CdpUploadJob run = (CdpUploadJob) tasks.get(i);

            run.interruptByUser();
            while (!run.finishBackup()) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the log prefix
     *
     * @return log prefix
     */
    private String getLogPrefix() {
        String msg = "";

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int date = now.get(Calendar.DATE);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        msg = msg + "[" + Integer.toString(year) + "/";
        msg = msg + ((month < 10) ? "0" : "");
        msg = msg + Integer.toString(month) + "/";
        msg = msg + ((date < 10) ? "0" : "");
        msg = msg + Integer.toString(date);
        msg = msg + " ";
        msg = msg + ((hour < 10) ? "0" : "");
        msg = msg + Integer.toString(hour) + ":";
        msg = msg + ((minutes < 10) ? "0" : "");
        msg = msg + Integer.toString(minutes) + ":";
        msg = msg + ((second < 10) ? "0" : "");
        msg = msg + Integer.toString(second);
        msg = msg + "] ";

        return msg;
    }

    /**
     * Reloads the profile from the local profile file
     *
     * @return Flag indicating that the profile has been loaded successfully
     * @throws IOException If the profile loading fails
     */
    boolean reloadProfile() throws IOException {
        boolean result = false;

        logger.log(getLogPrefix() + "[info]" + " Reload Profile for" + " user '" + this.profile.getUserConfig().getLoginName() + "'," + " Home: '" + profile.getWorkDir());


        InputStream stream = new ProfileInputStream(new FileInputStream(profileFile));

        try {
            this.profile.getBackupSetList().load(stream);
            this.profile.reload();

            if (!lastProfile.getUserConfig().getServerHost().equals(this.profile.getUserConfig().getServerHost())) {
                // Need to login profile with a different server
                ServerAddress oldServerAddress = lastProfile.getHttpSettings();
                String msg = lastProfile.getUserConfig().getLoginName();

                logger.log(getLogPrefix() + "[info]" + " End Continuous Data Protection for" + " User: '" + msg + "'," + " Home: '" + userHome + "'," + " Backup Server: '"
                                + oldServerAddress.getHost() + ":" + oldServerAddress.getPort() + "'");

                this.endTasks();

                this.profile.setHttpSettings((ServerAddress) null); // login the profile again with a new server

                result = this.loadProfile();
            } else {
                if (!lastProfile.getUserConfig().getLoginName().equals(this.profile.getUserConfig().getLoginName())) {
                    // A different user should be loaded
                    String msg = lastProfile.getUserConfig().getLoginName();

                    logger.log(getLogPrefix() + "[info]" + " End Continuous Data Protection for" + " User: '" + msg + "'," + " Home: '" + userHome + "'");

                    this.profile = new AppConfig(lastProfile.getBaseDir().getAbsolutePath(), lastProfile.getWorkDir().getAbsolutePath());

                    this.endTasks();
                    result = this.loadProfile();
                } else {
                    lastModified = profileFile.lastModified();
                    result = true;
                }
            }

            lastProfile = (AppConfig) profile.clone();

        } catch (Exception e) {
            logger.log(getLogPrefix() + "[erro] " + e.getMessage());
        } finally {
            stream.close();
        }

        return result;
    }

    /**
     * Loads the profile from the server
     *
     * @throws LoginException If login to the profile fails
     */
    public boolean loadProfile() throws LoginException {
        boolean result = false;

        try {
            logger.log(getLogPrefix() + "[info]" + " Loading profile from server" + " User: '" + this.profile.getUserConfig().getLoginName() + "'," + " Home: '" + userHome + "'");

            new ProfileLoader(profile, null, false).load();

            lastModified = profileFile.lastModified();
            lastProfile = (AppConfig) profile.clone();

            ServerAddress addr = profile.getHttpSettings();

            logger.log(getLogPrefix() + "[info]" + " Starting Continuous Data Protection for" + " User: '" + profile.getUserConfig().getLoginName() + "'," + " Home: '" + userHome
                            + "'," + " Backup Server: '" + addr.getHost() + ":" + addr.getPort() + "'");

            result = true;

        } catch (LoginException le) {
            logger.log(getLogPrefix() + "[info]" + " Unable to load User Home: '" + userHome + "'" + " reason: " + le.getMessage());

            throw le;
        } catch (Throwable e) {
            e.printStackTrace();
            logger.log(getLogPrefix() + "[info]" + " Cannot load profile from server." + " User: '" + profile.getUserConfig().getLoginName() + "'," + " Home: '" + userHome + "'"
                            + " Retry in " + Long.toString(300) + " seconds ...");

            lastModified = profileFile.lastModified();
        }

        return result;
    }

    /**
     * Delete all existing tasks
     */
    private void clearTasks() {
        synchronized (tasks) {

            for (int i = 0; tasks != null && i < tasks.size(); i++) {
                CdpUploadJob run = (CdpUploadJob) tasks.get(i);
                run.interruptBySystem();
                run.finishBackup();
                logger.log(getLogPrefix() + "[info]" + " Remove Continuous Data Protection for" + " BackupSet:'" + run.getBackupSet().getId() + "'");
            }

            this.tasks.clear();
        }
    }

    /**
     * Finds a CDP upload task with a matching BackupSet object
     *
     * @param value BackupSet object
     * @return CdpUploadJob object for uploading files
     */
    private CdpUploadJob findTask(BackupSet value) {
        synchronized (tasks) {
            for (int i = 0; tasks != null && i < tasks.size(); i++) {
                CdpUploadJob run = (CdpUploadJob) tasks.get(i);

                if (run.getBackupSet().getId().equals(value.getId())) {
                    tasks.remove(i);
                    return run;
                }
            }

            return null;
        }
    }

    /**
     * Remove tasks for the given state
     *
     * @param state User CDP state
     */
    private void removeTasksForState(int state) {
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            CdpUploadJob run = (CdpUploadJob) tasks.get(i);
            String reason = "User does not exist";

            if (state == STATE_LOCKED) {
                reason = "User is locked";
            } else if (state == STATE_SUSPENDED) {
                reason = "User is suspended";
            }

            logger.log(getLogPrefix() + "[info]" + " Remove Continuous Data Protection for" + " BackupSet:'" + run.getBackupSet().getId() + "'," + " Reason=" + reason);
            run.stopWithReason(state);
        }

        tasks.clear();
    }

    /**
     * Check if any active tasks exist
     *
     * @return true if any CDP active tasks exist; false otherwise 
     */
    public boolean isTaskActive() {
        if (needsRestart) {
            return true;
        }

        return !tasks.isEmpty();
    }

    /**
     * Accessors used by ProfileWatcher
     */
    File getProfileFile() {
        return profileFile;
    }

    long getLastModified() {
        return lastModified;
    }

    boolean isNeedsRestart() {
        return needsRestart;
    }

    void setNeedsRestart(boolean needsRestart) {
        this.needsRestart = needsRestart;
    }

    String logPrefix() {
        return getLogPrefix();
    }

    RotatingLogger getLogger() {
        return logger;
    }

    SleepTimer getSleeper() {
        return sleeper;
    }
}
