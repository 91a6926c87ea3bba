/*
 * Runs a continuous data protection daemon for one home folder. Changed-file records are collected
 * into a persistent change list, and each record is handed to per-user managers. The constructor
 * resolves the CDP folder, logger and excluded paths, then opens the change list. run checks the
 * ipc lock file, starts the monitor and upload threads, loads the users and then polls home.txt to
 * reload them. addInfoList filters out excluded paths and enqueues records under the change list's
 * monitor, while doSend dequeues them one at a time for every user manager with active tasks.
 * stopCDP sets the shared stopped flag, waits for run to close the change list, then exits the
 * process.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.util.DriveUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.CryptoUtil;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.RotatingLogger;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.idlebkp.ActivityConsole;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RunCDP implements Runnable {
    /**
     * Resolved against cdpDir, not homeDir, so the log lands in the shared CDP folder when one
     * exists.
     */
    private static final String infoLogPath = "log" + File.separator + "info.log";
    /**
     * A list of excluded paths (OBM_HOME, user homes and the shared folder), in lower case.
     * @see #getExcludedPaths()
     */
    private ArrayList excludedPaths;

    /**
     * Shared sleeper for most waits in this class; stopCDP cancels it, and the helper threads get
     * the same instance through getSleeper.
     */
    private SleepTimer waiter = new SleepTimer();
    /**
     * Stays null when the platform helper is unavailable or fails to construct. Null switches the
     * class to fallbacks: homeDir as the CDP folder, no pipe, no network wait and unexpanded
     * paths.
     */
    private static WindowsUtil platformUtil = null;

    /**
     * Static, so doSend passes are serialized across every RunCDP instance in the process, not
     * just this one.
     */
    private static Object doSendLock = new Object();
    /**
     * Starts at construction time and can be moved by setStartTime; doSend only runs a pending
     * reload once more than 60000 ms have passed since this value.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Holds the CdpFileListN.bdb files found by loadCdpFileList; getCDPFLFileName takes names from
     * its head before it makes up fresh ones.
     */
    private LinkedList cdpFileQueue = new LinkedList();
    /**
     * May be swapped for a new list by reloadUsers, so readers lock the list object they see and
     * doSend works on a copy.
     */
    private ArrayList userCdps = new ArrayList();
    private volatile boolean stopped = false;
    private SleepTimer timer = new SleepTimer();

    /**
     * Guarded by its own monitor, and set to null by closeChangeList once run ends.
     */
    private CDPFileQueue changeList = new CDPFileQueue();
    /**
     * Starts at 0, so the first freshly generated name is CdpFileList1; it then cycles from 1
     * through 9.
     */
    private int fileListIndex = 0;
    /**
     * Set only in closeChangeList's finally block; stopCDP polls it to know that run has finished
     * closing the change list.
     */
    private volatile boolean finished = false;

    private boolean reloadPending = false;
    private File ipcDir, cdpDir;

    /**
     * Stays null when there is no platform helper; stopCDP only sends to it when the helper
     * exists.
     */
    private String pipeSlotPath;
    private File homeDir;
    private File homeTxtFile;
    private RotatingLogger logger;
    private File debugFile;
    /**
     * Counts calls to addInfoList(a) so that doNothing runs once every 1024 records.
     */
    private int infoCounter = 0;

    /**
     * Created with the object, but each thread is started at a different point: detectThread in
     * the constructor, sendThread once the lock check in run passes, and uploadThread after load.
     */
    private Thread uploadThread = new CDPSendThread(this, "[Thread][CDPUpload]");
    /**
     * cdpTimestamp is evaluated once during field initialization, so the thread name carries the
     * construction time in [CDP][yyyy-MM-dd-HH-mm-ss] form.
     */
    private Thread sendThread = new CDPRunningMonitor(this, cdpTimestamp());
    private Thread detectThread = new CDPPipeListener(this, "[Thread][detectRunByOtherThrd]");

    static {
        // Load failures are only printed, so the class still initializes; what later depends on
        // the library is then left to ActivityConsole.
        try {
            ActivityConsole.loadDLL();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            // The helper is created only when WindowsUtil reports itself available; any error
            // leaves platformUtil null and the class runs in its fallback mode.
            if (WindowsUtil.available) {
                platformUtil = new WindowsUtil();
            }
        } catch (Throwable t1) {
            t1.printStackTrace();
        }
        // Caches name lookups for 3600 seconds through both the legacy and the standard JVM
        // security property.
        Security.setProperty("sun.net.inetaddr.ttl", "3600");
        Security.setProperty("networkaddress.cache.ttl", "3600");
    }

/**
     * Constructor.
     * 
     * @param homePath path to OBM_HOME
     */
    public RunCDP(String homePath) throws IOException {
        // Without the platform helper (no shared application data folder, no pipes) the CDP
        // folder is homeDir itself.
        this.homeDir = new File(homePath);
        // home.txt is the file whose modification time run polls to decide when to reload users.
        this.homeTxtFile = new File(homeDir, "home.txt");
        this.debugFile = new File(homeDir, "debug");
        // A file named debug in the home folder is enough to switch BackupLogger into debug mode;
        // its contents are not read.
        if (debugFile.exists()) {
            BackupLogger.debug = true;
        }

        // generate and load pipe path for CDP to accept activity
        if (platformUtil != null) {
            // 35: CSIDL_COMMON_APPDATA
            String userSharePath = platformUtil.getSHfolderPath((short) 35);
            // An empty folder path falls back to homeDir, the same as when there is no helper at
            // all.
            if (!"".equals(userSharePath)) {
                String homeFolderName = homeDir.getName();
                this.cdpDir = new File(userSharePath + File.separator + homeFolderName
                                       + File.separator + "CDP");
            } else {
                this.cdpDir = homeDir;
            }

            // The canonical name resolves links and relative segments, so two spellings of the
            // same home map to one pipe slot.
            this.pipeSlotPath = platformUtil.getPipeSlotPath() + File.separator
                                + homeDir.getCanonicalFile().getName();
            // Started here rather than in run, so pipe messages can be handled even before runCdp
            // is called.
            detectThread.start();
        } else {
            this.cdpDir = homeDir;
        }
        File logDir = new File(cdpDir, "log");
        // chmod runs only when the log folder is newly created; its failures are swallowed,
        // because the logger can still be built if the folder exists.
        if (!logDir.exists()) {
            FileUtil.mkdirs(logDir, true);
            try {
                this.chmodRecursive(logDir.getAbsolutePath());
            } catch (Exception ex2) {
            }
        }
        this.logger = new RotatingLogger(new File(this.cdpDir, infoLogPath), 256 * 1024L, 10,
                                              5000L);
        // Built before the change list is opened, so the first records passed to addInfoList are
        // already filtered.
        this.excludedPaths = getExcludedPaths();
        // Locked for consistency with the other users of changeList; the change list can be opened
        // before any thread touches it.
        synchronized (changeList) {
            this.loadChangeList();
        }
    }

    /**
     * Run the <code>RunCDP</code> object.
     */
    public void runCdp() {
        // Runs run on a new thread named runCdp, so the caller returns at once.
        new Thread(this, "runCdp").start();
    }

    /**
     * Start CDP
     */
    public void run() {
        // The logger is Runnable and gets its own thread, started before anything in run logs.
        Thread loggerThread = new Thread(logger, "[Thread][Logger]");
        loggerThread.start();
        int count = 0;
        try {
            // check if CDP is running
            File ipc = new File(this.cdpDir, "ipc");
            File lockFile = new File(ipc, "running");
            // Another instance is assumed only while ipc/running exists and was touched in the
            // last 5 minutes (300000 ms). The file is deleted after each check, so it only counts
            // again if some other process rewrites it during the 60 second wait.
            while (lockFile.exists()
                   && lockFile.lastModified() > System.currentTimeMillis() - (5 * 60 * 1000)) { 
                // With count starting at 0 this returns on the fourth fresh sighting, after three
                // 60 second retries; the finally block still closes the change list.
                if (count == 3) {
                    this.logger.log(logTimestamp() + "[warn] This CDP will not start. Reason: "
                                    + "Another CDP is running.");
                    return;
                }

                this.logger.log(logTimestamp() + "[warn] Another CDP is running! Will Retry in 60"
                                + " Seconds");
                lockFile.delete();
                try {
                    Thread.sleep(60000);
                } catch (Exception ee) {
                }
                count++;
            }

            // start monitor thread for Running, starting up lock file
            this.sendThread.start();

            this.logger.log(logTimestamp() + "[info] OS Name=" + Platform.osName);
            this.logger.log(logTimestamp() + "[info] OS Version=" + Platform.osVersion);
            this.logger.log(logTimestamp() + "[info] Continuous Data Protection Version=" + "6.29.0.0");
            this.logger.log(logTimestamp() + "[info] Continuous Data Protection Start");

            // The local startTime here shadows the field of the same name; only this loop's reload
            // timer uses it.
            long sleepDuration = 5 * 1000L;
            long waitDuration = sleepDuration * 60L; // 5 minutes
            long startTime = System.currentTimeMillis();
            this.load();
            this.uploadThread.start();
            long timestamp = this.homeTxtFile.lastModified();
            // Reloads users whenever home.txt's modification time changes, and otherwise every 5
            // minutes; it polls every 5 seconds. Both branches reset the timer and the remembered
            // timestamp, so a change that coincides with the periodic reload is handled once.
            while (!this.stopped) {
                long currentTime = this.homeTxtFile.lastModified();
                if (System.currentTimeMillis() - startTime > waitDuration) {
                    this.reloadUsers();
                    timestamp = currentTime;
                    startTime = System.currentTimeMillis();
                }
                if (timestamp != currentTime) {
                    this.reloadUsers();
                    timestamp = currentTime;
                    startTime = System.currentTimeMillis();
                }
                this.waiter.sleep(sleepDuration); // 5 seconds
            }
        } catch (Exception e) {
            this.logger.log(logTimestamp() + "[RunCDP.run] Failed to run. Reason:"
                            + e.getMessage());
            e.printStackTrace();
        } finally {
            // Always closes the change list, even on the early return or on failure, which lets
            // stopCDP stop waiting.
            this.closeChangeList();
        }
    }

    /**
     * Load all user CDPs.
     */
    public synchronized void load() {
        // Synchronized on this, so a load from run and a load from doSend's pending reload cannot
        // interleave their clear and add steps.
        if (this.stopped) {
            return;
        }
        this.userCdps.clear();
        this.logger.log(logTimestamp() + "[info] Network connection check");
        long sleepDuration = 5 * 1000L;
        // The network wait only happens with the platform helper; without it the check is skipped.
        // stopCDP's cancel of waiter is the only way shown to shorten the 5 second waits.
        while (RunCDP.platformUtil != null && !RunCDP.platformUtil.isNetworkConnected()) { // recheck every 5 seconds
            this.logger.log(logTimestamp() + "[info] Network is not connect, CDP will run when "
                            + "network is connected");
            this.waiter.sleep(sleepDuration);
        }
        this.logger.log(logTimestamp() + "[info] Network connected");
        try {
            Thread.sleep(5000);
            // Only the map's values, the user home paths, are used here; the keys only serve to
            // reject duplicate users inside loadUserHomes.
            HashMap usernamemap = this.loadUserHomes();
            if (usernamemap.isEmpty()) {
                this.logger.log(logTimestamp() + "[info] No user defined!");
                return;
            }
            Iterator iter = usernamemap.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String userHome = (String) entry.getValue();
                // A failure for one user is logged and skipped, so the remaining users still get
                // managers.
                try {
                    AppConfig appConfig = new AppConfig(this.homeDir.getAbsolutePath(), userHome);
                    UserCdpManager cdp = new UserCdpManager(appConfig, this.logger);
                    this.userCdps.add(cdp);
                } catch (Exception e) {
                    this.logger.log(logTimestamp() + "[Error] " + e.getMessage());
                }
            }
        } catch (Exception e) {
            this.logger.log(logTimestamp() + "[RunCDP.load] Failed to load all users. Reason:"
                            + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the current system time stamp.
     * 
     * @return the timeStamp
     */
    private static String cdpTimestamp() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        // Each field below 10 gets a leading zero; for example month 3 and second 7 become 03 and
        // 07, giving the fixed-width form [CDP][yyyy-MM-dd-HH-mm-ss].
        String timeStamp = "[CDP]["
                             + Integer.toString(year)
                             + "-"
                             + (((month < 10) ? "0" : "") + Integer.toString(month))
                             + "-"
                             + (((day < 10) ? "0" : "") + Integer.toString(day))
                             + "-"
                             + (((hour < 10) ? "0" : "") + Integer.toString(hour))
                             + "-"
                             + (((min < 10) ? "0" : "") + Integer.toString(min))
                             + "-"
                             + (((sec < 10) ? "0" : "") + Integer.toString(sec))
                             + "]";
        return timeStamp;
    }

    /**
     * Close and nullify this object's <code>ChangeList</code>.
     */
    private void closeChangeList() {
        // Holds the list's monitor so that no enqueue or dequeue is in progress while it closes.
        // After this, changeList is null and doSend only waits.
        synchronized (this.changeList) {
            try {
                this.changeList.close();
                this.changeList = null;
            } catch (Exception e) {
                this.logger.log(logTimestamp() + "[error] " + e.getMessage());
            } finally {
                // Set even when close fails, so stopCDP never waits on a close that threw.
                this.finished = true;
            }
        }
    }

    /**
     * Load existing list of defined users to CDP.
     * Return a HashMap[password+userName, obm_Home]. 
     * 
     * @return A HashMap[password+userName, obm_Home], where obm_Home is a String object.
     * @throws IOException,ParserConfigurationException,SAXException if error occurs.
     */
    private HashMap loadUserHomes() throws IOException, ParserConfigurationException, SAXException {
        HashMap map = new HashMap();
        // Without home.txt there are no users, and an empty map makes load log that no user is
        // defined.
        if (!this.homeTxtFile.exists()) {
            return map;
        }
        ArrayList appConfigList = ProfileLoader.loadHomeConnections(this.homeDir, null);
        // Walks the list from last to first, so when two entries share a key, the one later in the
        // list is kept and the earlier ones are logged as duplicates.
        for (int i = appConfigList.size() - 1; i >= 0; --i) {
            AppConfig appConfig = (AppConfig) appConfigList.get(i);
            String userHome = appConfig.getWorkDir().getAbsolutePath();
            ServerInfo userConfig = appConfig.getUserConfig();
            String userName = userConfig.getLoginName();
            try {
                String password = CryptoUtil.encode(userConfig.getPassword());
                // The key joins the encoded password and the lower-cased login name with the file
                // separator, so the same login with a different case and the same password still
                // counts as one user.
                String comparekey = password + File.separator + userName.toLowerCase();
                if (map.isEmpty()) {
                    map.put(comparekey, userHome);
                } else if (map.containsKey(comparekey)) {
                    this.logger.log(logTimestamp() + "[Error]" + " Cannot Starting "
                                    + "Continuous Data Protection for " + "User:'" + userName + "', "
                                    + "Home:'" + userHome + "' "
                                    + "Reason: Another Continuous Data Protection contain the same user");
                } else {
                    map.put(comparekey, userHome);
                }
            } catch (Exception e) {
                this.logger.log(logTimestamp() + "[Error]" + " Cannot Starting "
                                + "Continuous Data Protection for " + "User:'" + userName + "', "
                                + "Home:'" + userHome + "' " + "Reason:" + e.getMessage());
            }
        }
        return map;
    }

    /**
     * fill information into cdp data queue
     * 
     * @param path file path
     */
    public void addInfoList(String path, String uid, byte blockBlockInfo) { 
        // Returns before any record is made when no manager has active tasks, so changes are
        // dropped while nothing would consume them.
        if (!this.hasActiveUser()) {
            return;
        }
        a info = new a(path, uid, blockBlockInfo);
        this.addInfoList(info);
    }

    /**
     * fill information into cdp data queue
     * 
     * @param info info
     */
    public void addInfoList(a info) { 
        // True when the counter before the increment is 0, 1024, 2048 and so on, because the mask
        // keeps the low 10 bits; doNothing therefore runs on the 1st, 1025th and 2049th call.
        if ((this.infoCounter++ & 0x3FF) == 0) {
            RunCDP.doNothing();
        }
        if (this.stopped) {
            return;
        }
        // A change under the home folder, a user home or the shared folder is ignored before it
        // reaches the queue.
        if (this.isExcludedPath(info.getPath())) {
            return;
        }

        synchronized (this.changeList) {
            try {
                this.changeList.enqueue(info);
            } catch (Exception e) {
                // On a failed enqueue the list is reset and reopened, and the record that failed
                // is not retried.
                this.logger.log(e);
                this.changeList.reset();
                this.loadChangeList();
            }
        }
    }

    public ArrayList getVolume(String key) {
        ArrayList result = new ArrayList();
        HashMap volumeIDMap = new HashMap();
        String[] drives = DriveUtil.getDrives();
        // Stops at the first drive whose volume ID is a prefix of key or has key as its prefix, so
        // the result holds at most one entry.
        for (int i = 0; i < drives.length; i++) {
//          put entry to volumeIDMap for Windows
            String volumeID = DriveUtil.getVolumeID(drives[i]);
            if (key.startsWith(volumeID) || volumeID.startsWith(key)) {
                volumeIDMap.put(volumeID, "");
                break;
            }
        }
        Iterator iter = volumeIDMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String path = (String) entry.getKey();
            if (DriveUtil.getDriveType(path) == 3) { // only local disk need to monitor
                // Keeps the first two characters of the matching volume ID.
                String driver = path.substring(0, 2);
                result.add(driver);
            }
        }
        return result;
    }

    /**
     * Get the next CDP file list name in the <code>CdpFileListN.bdb</code> series.
     * 
     * @return the next CDPFileList name (without the file extension).
     */
    public String getCDPFLFileName() {
        String name = null;
        // With nothing queued, the index advances and wraps after 9; for example index 9 becomes
        // 10 and then 1, giving CdpFileList1.
        if (this.cdpFileQueue.isEmpty()) {
            this.fileListIndex++;
            if (this.fileListIndex > 9) {
                this.fileListIndex = 1;
            }
            name = "CdpFileList" + this.fileListIndex;
        } else {
            // Queued files are reused first: the name drops the .bdb extension, and fileListIndex
            // is raised to the file's last digit so later fresh names continue after it.
            while (!this.cdpFileQueue.isEmpty()) {
                File temp = (File) this.cdpFileQueue.getFirst();
                String tempName = temp.getName();
                int dot = tempName.indexOf(".bdb");
                if (dot > 0) {
                    String prefix = tempName.substring(0, dot);
                    if (prefix.startsWith("CdpFileList")) {
                        name = prefix;
                        try {
                            int lastDigitIndex = prefix.length() - 1;
                            String lastDigitStr = prefix.substring(lastDigitIndex);
                            // Only the final character is parsed, which covers the single-digit
                            // names 1 to 9 that loadCdpFileList queues.
                            int lastIndex = Integer.parseInt(lastDigitStr);
                            if (lastIndex > this.fileListIndex) {
                                this.fileListIndex = lastIndex;
                            }
                        } catch (Exception ee) {
                        }
                        this.cdpFileQueue.remove(temp);
                        break;
                    }
                }
                this.cdpFileQueue.remove(tempName);
            }
            // If no queued file gave a name, the queue is cleared and the call repeats once with
            // the empty-queue branch.
            if (name == null) {
                this.cdpFileQueue.clear();
                return getCDPFLFileName();
            }
        }
        return name;
    }

    /**
     * Load the cdp change list
     */
    public void loadChangeList() {
        // ipcDir is refreshed on each call, so a reopen after a reset uses the current CDP folder.
        this.ipcDir = this.getIpcDir();
        int i = 1;
        this.loadCdpFileList(this.ipcDir);
        while (true) {
            if (this.stopped) {
                break;
            }
            String cdpflFileName = this.getCDPFLFileName();
            // A leftover CdpFileListN.bdb.lck next to the list is deleted before opening, so an
            // earlier lock does not block the open.
            String ldn = cdpflFileName + ".bdb" + ".lck";
            File lockFile = new File(this.ipcDir, ldn);
            if (lockFile.exists()) {
                lockFile.delete();
            }
            try {
                // Each retry asks getCDPFLFileName again, so a failed attempt moves on to the next
                // queued file or the next fresh name.
                this.changeList.open(this.ipcDir, cdpflFileName);
                break;
            } catch (Exception e) {
                // Nine attempts are made with 10 second waits in between; the ninth failure is
                // thrown to the caller. A stop exits the loop without opening anything.
                if (i == 9) throw e;
                this.waiter.sleep(10000);
                i++;
                System.out.println("Retry to create list");
            }
        }
    }

    /**
     * Take the queued changes from the change list and pass them to each user CDP.
     */
    public void doSend() {
        BackupLogger.logMessage("[RunCDP.doSend] Start");
        try {
            while (!this.stopped) {
                synchronized (doSendLock) {
                    // A pending reload waits until startTime is more than 60000 ms in the past.
                    // Until then each pass only sleeps 5 seconds and skips sending, so no records
                    // are dequeued in the meantime.
                    if (this.reloadPending) {
                        if (System.currentTimeMillis() - this.startTime > 60000L) {
                            this.logger.log(logTimestamp() + "Current time " + System.currentTimeMillis()
                                            + " Running Time " + this.startTime);
                            this.reloadPending = false;
                            this.load();
                        } else {
                            this.waiter.sleep(5000L);
                            continue;
                        }
                    }

                    // The users are copied once, before dequeuing, so a reloadUsers that replaces
                    // the list while the loop below runs does not change this pass.
                    ArrayList users = new ArrayList();
                    if (this.userCdps != null) {
                        synchronized (this.userCdps) {
                            users = new ArrayList(this.userCdps);
                        }
                    }
                    int size = users.size();

                    // A local copy guards against closeChangeList setting the field to null
                    // between the check and the use.
                    CDPFileQueue list = this.changeList;
                    if (list == null) {
                        this.logger.log(logTimestamp() + "[info] sftFileUpload=null");
                        this.waiter.sleep(5000L);
                    } else if (this.stopped) {
                        return;
                    } else {
                        a info = null;
                        synchronized (list) {
                            try {
                                // Dequeues only if the field still points to the list that was
                                // locked; after a swap or close this pass gets null and sleeps.
                                info = this.changeList == list ? list.dequeue() : null;
                            } catch (Exception e) {
                                BackupLogger.logMessage("[RunCDP.doSend][Exception] Error="
                                                        + e.getMessage());
                                this.logger.log(logTimestamp()
                                                + "[RunCDP.doSend] Error while iterating '"
                                                + this.changeList.toString() + "' error='"
                                                + e.getMessage() + "'");
                                this.logger.log(e);

                                // A failed dequeue resets the list and reopens one through
                                // loadChangeList while still holding the old list's monitor.
                                this.changeList.reset();
                                this.loadChangeList();
                            }
                        }
                        if (info == null) {
                            this.waiter.sleep(5000L);
                        } else {
                            String rowKey = info.getPath();
                            String rowValue = info.getDisplayName();
                            BackupLogger.logMessage("[RunCDP.doSend] Getting from list "
                                                    + list.toString() + " [FromPath] "
                                                    + rowKey + " [ToPath] " + rowValue);
                            try {
                                // Each record is offered to every copied manager that has active
                                // tasks; a stop in the middle returns at once, and the remaining
                                // managers do not get it.
                                for (int i = 0; i < size; i++) {
                                    if (this.stopped) {
                                        return;
                                    }

                                    UserCdpManager cdp = (UserCdpManager) users.get(i);
                                    if (!cdp.hasActiveTasks()) {
                                        continue;
                                    }

                                    // When a manager does not accept the record, the loop waits 5
                                    // seconds and requeues the record unless the list already
                                    // holds it. The requeue goes through addInfoList, so the stop
                                    // and exclusion checks apply again.
                                    if (!cdp.runTasks(info)) {
                                        this.waiter.sleep(5000L);
                                        synchronized (list) {
                                            if (!list.containsRow(info)) {
                                                this.addInfoList(info);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e2) {
                                // A failure while handing out one record is logged and the loop
                                // moves on to the next record.
                                this.logger.log(logTimestamp() + "[Error] Cannot copy  " + rowValue
                                                + " reason= " + e2.getMessage());
                            }
                        }
                    }
                }
            }
        } finally {
            BackupLogger.logMessage("[RunCDP.doSend] End");
        }
    }

    /**
     * Get the <code>ipc</code> folder under the CDP directory.
     * 
     * @return A <code>java.io.File</code> object representing the ipc folder/directory.
     */
    public final File getIpcDir() {
        // Returns a new File each call and does not create the folder.
        return new File(this.cdpDir, "ipc");
    }

    /**
     * Retrieve the current system time stamp.
     * Used by various other methods.
     * 
     * @return the timeStamp
     */
    private static String logTimestamp() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        // Same zero padding as cdpTimestamp, but as [yyyy/MM/dd HH:mm:ss] followed by a space, so
        // log text can follow it directly.
        String timeStamp = "["
                             + Integer.toString(year)
                             + "/"
                             + (((month < 10) ? "0" : "") + Integer.toString(month))
                             + "/"
                             + (((day < 10) ? "0" : "") + Integer.toString(day))
                             + " "
                             + (((hour < 10) ? "0" : "") + Integer.toString(hour))
                             + ":"
                             + (((min < 10) ? "0" : "") + Integer.toString(min))
                             + ":"
                             + (((sec < 10) ? "0" : "") + Integer.toString(sec))
                             + "] ";
        return timeStamp;
    }

    /**
     * Start all user threads
     */
    private void startUsers() {
        // Reached through invokeStartUsers; it calls abort on every manager in list order.
        for (int i = 0; this.userCdps != null && i < this.userCdps.size(); i++) {
            UserCdpManager userCdp = (UserCdpManager) this.userCdps.get(i);
            userCdp.abort();
        }
    }

    /**
     * Stop all user threads
     */
    private void stopUsers() {
        // Reached through invokeStopUsers; it calls halt on every manager in list order.
        for (int i = 0; this.userCdps != null && i < this.userCdps.size(); i++) {
            UserCdpManager userCdp = (UserCdpManager) this.userCdps.get(i);
            userCdp.halt();
        }
    }

    /**
     * Main entry to run CDP.
     * 
     * @param args Should only pass in one parameter, i.e. the obm_home directory.
     */
    public static void main(String[] args) {
        try {
            // A missing argument throws ArrayIndexOutOfBoundsException, which the catch below
            // rethrows unchanged.
            String obmHome = args[0];
            File file = new File(obmHome);
            if (file.exists() && file.isDirectory()) {
                RunCDP cdp = new RunCDP(obmHome);
                cdp.runCdp();

                // After a 10 second start-up wait, this fixed path is enqueued ten times, one
                // minute apart, and then main returns while the daemon threads keep running.
                String replaceFolder = "H:\\Test\\192.168.6.200.zip";
                Thread.sleep(10000);
                for (int i = 0; i < 10; i++) {
                    cdp.addInfoList(replaceFolder, "", (byte) 1);
                    Thread.sleep(60000);
                }
                return;
            }

            String msg = "[RunBackupSet.main] OBM_HOME '" + file.getAbsolutePath()
                         + "' does not exist.";
            throw new Exception(msg);
        } catch (Throwable t) {
            // sneakyThrow rethrows any Throwable, checked ones included, without wrapping, even
            // though main declares no exceptions.
            throw sneakyThrow(t);
        }
    }

    public void stopCDP() {
        // Setting the flag first stops new records and makes the loops in run, load,
        // loadChangeList and doSend exit at their next check.
        this.stopped = true;
        this.waiter.cancel();
        if (RunCDP.platformUtil != null) {
            // The STOP message goes to this instance's own pipe slot, only when the helper exists.
            RunCDP.platformUtil.sendPipe(this.pipeSlotPath, "STOP");
        }
        try {
            for (int i = 0; this.userCdps != null && i < this.userCdps.size(); ++i) {
                ((UserCdpManager) this.userCdps.get(i)).shutdown();
            }
            BackupLogger.shutdown();

            // finished is set by closeChangeList at the end of run, so this blocks until run has
            // closed the change list, checking every 5 seconds.
            while (!this.finished) {
                Thread.sleep(5000L);
            }
        } catch (Exception e) {
            if (e.getMessage() == null) {
                this.logger.log(RunCDP.logTimestamp() + "[info] " + e.toString());
            } else {
                this.logger.log(RunCDP.logTimestamp() + "[info] " + e.getMessage());
            }
        } finally {
            ActivityConsole.shutdownAll();
            this.logger.log(RunCDP.logTimestamp() + "[info] Continuous Data Protection stop");
            this.logger.close();
            // Runs in finally, so the process exits with status 0 even if shutting down a manager
            // threw.
            System.exit(0);
        }
    }



    /**
     * Build and return a list of excluded paths, i.e. OBM_HOME, the user homes and the
     * shared application data folder of OBM_HOME.
     * The paths are formatted to lower-case.
     * <p>
     * Excluded Home paths are based on the ProfileLoader loadHomeList() outputs,
     * so it requires a call to this method to re-create the list when it's time to reload. 
     * 
     * @return the list of excluded paths, in <code>java.lang.String</code> objects.
     */
    private ArrayList getExcludedPaths() {
        ArrayList list = new ArrayList();
        // Every entry is expanded to its long form and lower-cased, to match isExcludedPath's
        // lower-cased input.
        list.add(longPathName(this.homeDir.getAbsolutePath()).toLowerCase());
        ArrayList homeList = ProfileLoader.loadHomeList(this.homeDir);
        for (int i = 0; i < homeList.size(); i++) {
            String homePath = (String) homeList.get(i);
            File home = new File(homePath);
            list.add(longPathName(home.getAbsolutePath()).toLowerCase());
        }

        // The shared folder path is the application data folder plus the home folder's name, the
        // same base the constructor uses for cdpDir.
        String userSharePath = RunCDP.platformUtil == null ? "" : RunCDP.platformUtil.getSHfolderPath((short) 35);
        if (!"".equals(userSharePath)) {
            String homeFolderName = this.homeDir.getName();
            File sharePath = new File(userSharePath + File.separator + homeFolderName);
            list.add(longPathName(sharePath.getAbsolutePath()).toLowerCase());
        }
        return list;
    }

    /** The long form of a path (Windows short names expanded); the path itself without the helper. */
    private static String longPathName(String path) {
        return RunCDP.platformUtil == null ? path : RunCDP.platformUtil.getLongPathName(path);
    }

    /**
     * check whether a path is one of the excluded paths or lies under one of them.
     * The case is insensitive.
     * 
     * @param fullpath the full path
     * @return <code>true</code> if the given fullpath is an excluded path
     *          or it's descendant. 
     *          <code>false</code> otherwise.
     */
    private boolean isExcludedPath(String fullpath) {
        // Locks whichever list object is current, the same object setExcludedPaths locks before
        // swapping it.
        synchronized (this.excludedPaths) {
            String path = fullpath.toLowerCase();
            String prefixPath = null;
            for (Iterator iter = this.excludedPaths.iterator(); iter.hasNext();) {
                prefixPath = (String) iter.next();
                BackupLogger.logMessage("path " + fullpath + " PrefixPath " + prefixPath);
                // The separator is added so that a sibling sharing the prefix is not excluded;
                // with prefix c:\obm, c:\obm\x and c:\obm match but c:\obmx does not.
                if (path.startsWith(prefixPath + File.separator) || path.equals(prefixPath)) {
                    BackupLogger.logMessage("Exclude path " + fullpath + " PrefixPath "
                                            + prefixPath);
                    return true;
                }
            }
            return false;
        }
    }

    private final static String cdpFileListBDBPrefix = "CdpFileList";
    private void loadCdpFileList(File filepath) {
        // Looks only for CdpFileList1.bdb to CdpFileList9.bdb in the given folder and queues those
        // that exist.
        for (int i = 1; i < 10; i++) {
            File tempf = new File(filepath, RunCDP.cdpFileListBDBPrefix + i + ".bdb");
            if (tempf.exists()) {
                this.cdpFileQueue.add(tempf);
            } else {
                tempf.delete();
            }
        }

        if (!this.cdpFileQueue.isEmpty()) {
            // Queued files are sorted with fileNameComparator, so getCDPFLFileName reuses them in
            // that order.
            Collections.sort(this.cdpFileQueue, fileNameComparator);
        }
    }

    /**
     * Reload the user CDPs. Called when the home.txt file has changed
     * and periodically.
     */
    private void reloadUsers() throws IOException, ParserConfigurationException, SAXException {
        HashMap homehashmap = loadUserHomes();
        //remove all the same app
        ArrayList newCDP = new ArrayList();
        ArrayList defHome = new ArrayList();
        UserCdpManager oldcdp = null;
        Iterator iter = homehashmap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String userHome = (String) entry.getValue();
            // Managers whose home is still listed are taken out of the old list and kept, so their
            // state survives the reload.
            oldcdp = this.removeUserCdp(userHome);
            if (oldcdp == null) {
                AppConfig appConf = new AppConfig(this.homeDir.getAbsolutePath(), userHome);
                defHome.add(appConf);
            } else {
                newCDP.add(oldcdp);
            }

        }
        //reload all the rest app
        this.removeAllUserCdps();
        for (int i = 0; i < defHome.size(); i++) {
            AppConfig appConfig = (AppConfig) defHome.get(i);
            try {
                UserCdpManager cdp = new UserCdpManager(appConfig, this.logger);
                newCDP.add(cdp);
            } catch (Exception e) {
                this.logger.log(logTimestamp() + "[RunCDP.reloadUser][Error] " + e.getMessage());
                this.logger.log(e);
            }
        }
        // Swaps the reference rather than filling the old list, so a doSend pass already working
        // on its copy is not affected.
        this.userCdps = newCDP;
        // Rebuilt because the set of user homes may have changed with home.txt.
        this.setExcludedPaths(this.getExcludedPaths());
    }

    /**
     * Remove all users in CDP mode.
     */
    private void removeAllUserCdps() {
        synchronized (this.userCdps) {
            for (int i = 0; this.userCdps != null && i < this.userCdps.size(); i++) {
                UserCdpManager userCdp = (UserCdpManager) this.userCdps.get(i);
                // Every manager left in the list has its tasks ended and is logged before the list
                // is cleared.
                userCdp.endTasks();
                this.logger
                    .log(logTimestamp() + "[info]" + " Remove Continuous Data Protection for User,"
                         + " Home:'" + userCdp.getUserHome() + "'");
            }
            this.userCdps.clear();
        }
    }

    /*
     * Remove a specific user in CDP mode.
     * 
     * @return the CDP object if found, or <code>null</code> if otherwise.
     */
    private UserCdpManager removeUserCdp(String userhome) {
        synchronized (this.userCdps) {
            for (int i = 0; this.userCdps != null && i < this.userCdps.size(); i++) {
                UserCdpManager userCdp = (UserCdpManager) this.userCdps.get(i);
                // Matches by exact string equality of the home path, so the same folder spelled
                // differently does not match.
                if (userCdp.getUserHome().equals(userhome)) {
                    this.userCdps.remove(i);
                    return userCdp;
                }
            }
            return null;
        }
    }

    /**
     * <p>
     * Changes the mode of a directory recursively.
     * </p>
     * On Linux or Mac OS it also uses java.lang.Runtime.exec method to execs the chmod command,
     * then waits for it to finish by calling the waitFor method.
     * 
     * <p>
     * On Windows it always performs nothing.
     * </p>
     * 
     * @param dirPath
     * @throws IOException
     * @throws InterruptedException
     */
    private void chmodRecursive(String dirPath) throws IOException, InterruptedException {
        if (Platform.isLinux || Platform.isMacOs) {
            // Runs chmod -R 777 on the folder, discards its combined output and waits for it, so
            // the permissions are set before the logger opens a file there.
            String[] command = new String[] { "/bin/chmod", "-R", "777", dirPath };
            java.lang.Process pro = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            pro.waitFor();
        }
    }

    private static final void doNothing() {
    }

    private void setExcludedPaths(ArrayList excludedPaths) {
        // Locks the list being replaced, so an isExcludedPath call already running finishes on the
        // old list before the swap.
        synchronized (this.excludedPaths) {
            this.excludedPaths = excludedPaths;
        }
    }

    private boolean hasActiveUser() {
        // True as soon as one manager reports active tasks; an empty list gives false.
        synchronized (this.userCdps) {
            for (int i = 0; this.userCdps != null && i < this.userCdps.size(); i++) {
                UserCdpManager userCdp = (UserCdpManager) this.userCdps.get(i);
                if (userCdp.hasActiveTasks()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sort order for the CdpFileList bdb files found in the ipc folder.
     */
    private static Comparator fileNameComparator = new FileModifiedComparator();

    private static Random random = new Random();

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter is inferred as RuntimeException at the call site, so the compiler
        // asks for no throws clause while the original throwable is thrown as is.
        throw (T) thrown;
    }

    // The threads of the daemon (CDPPipeListener, CDPRunningMonitor, CDPSendThread) reach its
    // state through these.
    static WindowsUtil getPlatformUtil() {
        // Null means there is no platform helper, the same as for every caller in this class.
        return platformUtil;
    }

    static String getPipeSlotPath(RunCDP cdp) {
        return cdp.pipeSlotPath;
    }

    static long getStartTime(RunCDP cdp) {
        return cdp.startTime;
    }

    static void setStartTime(RunCDP cdp, long time) {
        // Moving the time forward delays doSend's pending reload by 60000 ms from the new value.
        cdp.startTime = time;
    }

    static boolean isReloadPending(RunCDP cdp) {
        return cdp.reloadPending;
    }

    static void setReloadPending(RunCDP cdp, boolean pending) {
        // The flag is cleared by doSend once it runs the reload.
        cdp.reloadPending = pending;
    }

    static void invokeStartUsers(RunCDP cdp) {
        cdp.startUsers();
    }

    static void invokeStopUsers(RunCDP cdp) {
        cdp.stopUsers();
    }

    static String getLogTimestamp() {
        return logTimestamp();
    }

    static SleepTimer getSleeper(RunCDP cdp) {
        // The same sleeper that stopCDP cancels.
        return cdp.waiter;
    }

    static SleepTimer getTimer(RunCDP cdp) {
        return cdp.timer;
    }

    static File getCdpDir(RunCDP cdp) {
        return cdp.cdpDir;
    }

    static boolean isStopped(RunCDP cdp) {
        // Reads the volatile flag, so a stop set by stopCDP is seen by the other threads without
        // locking.
        return cdp.stopped;
    }

    static RotatingLogger getLogger(RunCDP cdp) {
        return cdp.logger;
    }
}
