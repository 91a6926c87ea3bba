/*
 * Holds the state shared by the tasks of one restore or decrypt: message resources, the task
 * runner they are queued on, the user dialogs, option flags and prompt answers, and running
 * counters of queued and downloaded bytes. Tasks grow or shrink the queued totals with
 * updateRestoreStats, report downloaded bytes through addSpeedSample, and ask the user through the
 * synchronized prompt methods. refreshProgress moves a 16-slot ring of per-period byte counts on
 * and turns the counters into percent, remaining size and time, speed and log events on eventSink,
 * while resetProgress reports completion with the speed over the whole session. Several public
 * fields are second names the constructor points at the same objects.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.EventHandler;
import com.ixdaria.afc.util.EventHandlerList;
import com.ixdaria.afc.util.IntervalTask;
import com.ixdaria.afc.util.IoSettings;
import com.ixdaria.afc.util.Logger;
import com.ixdaria.afc.util.TaskRunner;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.ani.util.MacUtil;
import com.ixdaria.ani.util.nix.NixUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.cdp.CDPBackupSet;
import com.ixdaria.obc.ui.Prompt;
import com.ixdaria.obc.ui.PromptInput;
import com.ixdaria.obc.ui.ReportHandler;
import com.ixdaria.obc.ui.UiBase;

import java.util.ArrayList;

/**
 * 
 * Restore option holding the state, statistics and dialogs shared by the tasks of a restore,
 * which are run on its own task queue.
 */
public class RequestTask extends IntervalTask implements RestoreSettings
{
    /**
     * Twice the processor count plus one, capped at 9: 2 processors give 5, 8 give 9. It is used
     * only when the configured request limit doesn't parse.
     */
    private static final int defaultThreadCount = Math.min(9, (Platform.getProcessorCount() << 1) + 1);

    /**
     * Each slot holds the bytes downloaded during one refresh period; -1 marks a slot never used,
     * which the average leaves out.
     */
    protected int[] speedSamples = new int[16]; // temporary progress data
    
    /**
     * The slot addSpeedSample adds to; refreshProgress moves it on.
     */
    protected int sampleIndex = 0;

    /**
     * Declared before logName, whose initializer reads it; field initializers run in order, so
     * moving this below would name the log after time zero.
     */
    public long startTime = System.currentTimeMillis();

    public final ObcRes res;

    public final TaskRunner taskRunner;

    public final PromptInput ENCRYPT_DIALOG;

    public final ReportHandler CONFIRM_DIALOG;

    public final Prompt VMWARE_LOGIN_DIALOG;

    public final UiBase VMWARE_MANUAL_SHUTDOWN_DIALOG;

    public final String optionName;

    public final RestoreSet backupSet;

    public final TimestampedNameList stateHolder = new TimestampedNameList();

    public final AppConfig core;

    public final IoSettings ioSettings;

    public final NixUtil nixUtil;

    public final Logger logger;

    public boolean mode;

    public final BackupSetEntry sessionOwner;

    public boolean cancelled = false;

    public String lastMessage;

    /**
     * MailRestoreTask reads this before each folder and aborts with USER_INTERRUPTED when it is
     * set.
     */
    public boolean interrupted = false;
    
    public boolean restoreStarted;

    public boolean restoreDone;

    public boolean restoreFlag;

    /**
     * An empty string means the original location, as MailRestoreTask's path resolution reads it.
     */
    public String restoreRoot;

    public SimpleNameFilter restoreState;
    
    public String prefix = "";

    public boolean enabled = true;

    public final RestoreContext eventSink;

    public final EventHandlerList listeners = new EventHandlerList();

    public final RestoreBuffer buffer = new RestoreBuffer();

    private int fileCount = 0;

    private int deltaCount = 0;

    /**
     * Queued totals, changed by updateRestoreStats; percent and remaining size are measured
     * against totalDataBytes.
     */
    private long totalOrgBytes = 0;

    private long totalDataBytes = 0; // total data queued for download

    private long deltaOrgBytes = 0; // data downloaded in current session

    private long deltaDataBytes = 0; // data downloaded in current session

    private String encryptKeyName = null;

    /**
     * -1 until the first prompt; once the dialog returns 0 or 3, promptEncryptKey no longer asks.
     */
    private int encryptMode = -1;

    public int mergeIndex = -1;

    public int downloadIndex = -1;

    public int fullIndex = -1;

    public int deltaIndex = -1;

    public int skipIndex = -1;

    public boolean showAll = false;

    public String skipMessageKey = "ONLINE_RESTORE_CMD_SKIP_MSG";

    public String fullFileKey = "RESTORE_FULL_FILE";

    public String deltaFileKey = "RESTORE_DELTA_FILE";

    public String incorrectKeyMessage;

    public String stopSuccessKey = "RESTORE_STOP_SUCCESS";

    public String stopWarningKey = "RESTORE_STOP_SUCCESS_WITH_WARNING";

    public String stopErrorKey = "RESTORE_STOP_SUCCESS_WITH_ERROR";

    public String stopByUserKey = "RESTORE_STOP_BY_USER";

    public String downloadedKey = "RESTORE_MGR_FILE_DOWNLOADED";

    public String mergeFileKey = "MERGE_RESTORE_FILE";

    public String bsRestoreFileKey = "BS_RESTORE_FILE";

    public String downloadingKey = "RESTORE_MGR_DOWNLOADING";

    public String errorKey = "RESTORE_MGR_ERROR";

    public String stopRestoreKey = "STOP_RESTORE";

    public String symbolMessage;

    public ArrayList pendingList = new ArrayList(16);

    public ArrayList completedList = new ArrayList(16);

    /**
     * Registered on listeners in the constructor and removed in finalize.
     */
    public EventHandler listener = new RestoreEventListener2(this);

    /** Message keys of the job's file lines: its size line, its action and its errors (decrypt sets its own). */
    public String progressMsgKey = bsRestoreFileKey;

    public String actionMsgKey = downloadingKey;

    public String errorMsgKey = errorKey;

    public String renameFailed = errorKey;

    public String cancelMessage;

    public String skippedLabel;

    /** The answers to the overwrite and delete prompts: 3 = all yes, 5 = all no, others ask again. */
    public int overwriteAnswer = 0;

    public int selectedDeleteChoice = 0;

    public int unselectedDeleteChoice = 0;

    public boolean restorePermission = false;

    public boolean deleteForSync = false;

    public boolean preserveLinkTime = false;

    public int securityInfoFlags = 7;

    public final ArrayList pendingExchangeTasks = new ArrayList();

    /** The jobs a decrypt takes its files from. */
    public final ArrayList jobNames = new ArrayList();

    /** The set decrypted, for a decrypt; null for a restore. */
    public final FileDecryptSet decryptSet;

    /** The answer to the replace-VM prompt: 3 = all yes, 5 = all no, others ask again. */
    public int replaceAction = 0;

    public String selectedRestorePath = "";

    public boolean includeDeleted = false;

    public int cacheType = -1;

    public int queueSortOrder = -1;

    public int restoreFlags = -1;

    public int backupType = 0;

    public boolean clusterMode = false;

    public boolean stopped = false;

    public final com.ixdaria.afc.util.TaskMonitor monitor = new com.ixdaria.afc.util.TaskMonitor();

    /** The key the files are decrypted with: the set's key, set before the restore starts. */
    public final CryptoSettings decryptor = CryptoSettings.createEmpty();

    /** The name of this session's log: the time it started. */
    public final String logName = new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new java.util.Date(startTime));

    /** The items still to restore of a VM restore. */
    public final ArrayList pending = new ArrayList();

    public final ArrayList pendingExchangeTaskNames = new ArrayList();

    /* Other names the restore tasks use for the values above. */
    public final RestoreSet restoreSet;

    public final RestoreSet backupSetInfo;

    public final AppConfig client;

    public final RestoreContext log;

    public final RestoreContext progressSink;

    public final NixUtil linuxPermission;

    public final WindowsUtil winPermission;

    public final MacUtil macResource;

    /** Asks the user through the confirm dialog and returns the button chosen; -1 without a dialog. */
    public int showConfirmDialog(int buttons, String title, String header, String detail, String option)
    {
        if (CONFIRM_DIALOG == null)
            return -1;
        CONFIRM_DIALOG.reportStatus(buttons, title, header, detail, option);
        return CONFIRM_DIALOG.getStatusCode();
    }

    /**
     * Looks messages up once, takes settings and helpers from core, sizes the task runner, and
     * points the alias fields at the same objects as their main names.
     */
    public RequestTask(AppConfig core, RestoreSet backupSet, String optionName,
            String restoreRoot, boolean mode, PromptInput encryptDialog,
            ReportHandler confirmDialog, Prompt vmwareLoginDialog,
            UiBase vmwareManualShutDownDialog, RestoreContext eventSink, boolean showAll)
    {
        // The interval passed to IntervalTask.
        super(500);

        res = AppConfig.getObcRes(); 
        incorrectKeyMessage = res.getMessage("RESTORER_INCORRECT_KEY");
        symbolMessage = res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", res.getMessage(skipMessageKey));
        
        this.core = core;
        this.backupSet = backupSet;
        sessionOwner = backupSet.getRestoreJob();
        this.restoreRoot = restoreRoot;
        this.mode = mode;
        this.optionName = optionName;
        ioSettings = core.getIoSettings();
        nixUtil = core.getNixUtil();
        logger = core.getLogger();

        String name = new StringBuffer().append("[RestoreOption][").append(this.optionName).append("]").toString();

        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so either keeps the default; a parsed value is used as it is, with no range check.
        int threadCount = defaultThreadCount;
        try
        {
            threadCount = Integer.parseInt(CDPBackupSet.maxConcurrentRequest);
        }
        catch (NumberFormatException e)
        {}
        taskRunner = new TaskRunner(name, threadCount);
        listeners.addHandler(listener);
        ENCRYPT_DIALOG = encryptDialog;
        CONFIRM_DIALOG = confirmDialog;
        VMWARE_LOGIN_DIALOG = vmwareLoginDialog;
        VMWARE_MANUAL_SHUTDOWN_DIALOG = vmwareManualShutDownDialog;
        this.eventSink = eventSink;
        log = progressSink = eventSink;
        restoreSet = backupSetInfo = backupSet;
        // Null unless the set is a FileDecryptSet, which marks this request as a decrypt.
        decryptSet = backupSet instanceof FileDecryptSet ? (FileDecryptSet) backupSet : null;
        client = core;
        linuxPermission = nixUtil;
        winPermission = core.getSharedFolders();
        // Null where MacUtil reports itself unavailable.
        macResource = MacUtil.available ? new MacUtil() : null;
        cancelMessage = res.getMessage(stopByUserKey);
        skippedLabel = res.getMessage(skipMessageKey);

        // All slots start at -1 so calcSpeed averages only the periods that have run.
        for (int i = 0; i < speedSamples.length; i++)
            speedSamples[i] = -1;
        
        this.showAll = showAll;
    }

    /**
     * Synchronized so concurrent tasks show the dialog one at a time; returns -1 without a dialog.
     */
    public synchronized int promptConfirm(int flag, String code,
            String msg, String btnLabel1, String btnLabel2)
    {
        if (CONFIRM_DIALOG == null) return -1;
        CONFIRM_DIALOG.reportStatus(flag, code, msg, btnLabel1, btnLabel2);
        return CONFIRM_DIALOG.getStatusCode();
    }

    /**
     * mode true adds the sizes and false subtracts them; flag also moves the file count.
     * FileRestoreTask2 passes false, false to drop a skipped entry's sizes without touching the
     * count.
     */
    public synchronized void updateRestoreStats(boolean mode, boolean flag,
            long dataSize, long orgSize)
    {

        if (mode)
        {
            if (flag) fileCount++;
            totalOrgBytes += orgSize;
            totalDataBytes += dataSize;
        } else
        {
            if (flag) fileCount--;
            totalOrgBytes -= orgSize;
            totalDataBytes -= dataSize;
        }
    }

    /**
     * Same rule for the downloaded counters that percent, remaining size and the log event are
     * built from.
     */
    public synchronized void updateDeltaStats(boolean mode, boolean flag,
            long dataSize, long orgSize)
    {

        if (mode)
        {
            if (flag) deltaCount++;
            deltaOrgBytes += orgSize;
            deltaDataBytes += dataSize;
        } else
        {
            if (flag) deltaCount--;
            deltaOrgBytes -= orgSize;
            deltaDataBytes -= dataSize;
        }
    }

    /**
     * Adds to the current ring slot for the speed average and to the downloaded totals without
     * counting a file; the += narrows size to int.
     */
    public synchronized void addSpeedSample(long size, long wholeSize)
    {

        speedSamples[sampleIndex] += size;
        updateDeltaStats(true, false, size, wholeSize);
    }

    /**
     * Advances the ring first, so the slot about to be filled starts from zero, including a slot
     * still at -1.
     */
    protected synchronized void refreshProgress()
    {
        sampleIndex++;
        if (sampleIndex == speedSamples.length)
        {
            sampleIndex = 0;
        }

        if (speedSamples[sampleIndex] != 0)
        speedSamples[sampleIndex] = 0;

        // Zero when nothing is queued; 250 of 1000 bytes downloaded gives 25.
        int percent = (totalDataBytes == 0) ? 0
                : (int) (deltaDataBytes * 100 / totalDataBytes);
        long sizeRemaining = totalDataBytes - deltaDataBytes;
        // calcSpeed returns a multiple of 16, so speed >> 3 is non-zero whenever speed is.
        long speed = calcSpeed();
        // speed is in bits; with 16000 bytes left and a speed of 16000 this gives 16000 / 2000 = 8.
        long timeRemaining = (speed == 0) ? 0 : (sizeRemaining / (speed >> 3));
        CountEvent countEvent = new CountEvent();
        countEvent.timeRemaining = timeRemaining;
        countEvent.sizeRemaining = sizeRemaining;

        LogEvent logEvent = new LogEvent();
        logEvent.fileCount = deltaCount;
        logEvent.byteCount = deltaDataBytes;

        eventSink.firePercent(new Integer(percent));
        eventSink.fireCountEvent(countEvent);
        eventSink.fireSpeed(new Long(speed));
        eventSink.fireLogEvent(logEvent);
    }

    /**
     * Reports completion: nothing remaining, 100 percent, and the average speed over the whole
     * session; no log event is sent.
     */
    protected void resetProgress()
    {
        CountEvent countEvent = new CountEvent();
        countEvent.timeRemaining = 0;
        countEvent.sizeRemaining = 0;

        eventSink.fireCountEvent(countEvent);
        eventSink.firePercent(new Integer(100));

        long speed = calcTotalSpeed();
        eventSink.fireSpeed(new Long(speed));
    }

    /**
     * Averages the used slots, doubles the result and converts bytes to bits: slots 1000 and 3000
     * with the rest at -1 give 2000, then 4000, then 32000.
     */
    private long calcSpeed()
    {

        int n = 0, total = 0;
        for (int i = 0; i < speedSamples.length; i++)
        {
            if (speedSamples[i] < 0) continue;
            n++;
            total += speedSamples[i];
        }
        int speed = (n == 0) ? 0 : total / n;
        int v = speed << 1;
        return v << 3; // unit is bits.
    }

    /**
     * Bytes per second over the wall time since startTime, in bits: 5,000,000 bytes in 10,000 ms
     * gives 500,000, then 4,000,000.
     */
    private long calcTotalSpeed()
    {

        long timeTakenMs = System.currentTimeMillis() - startTime;
        long timeTakenSec = (timeTakenMs == 0) ? 0 // avoid division by zero
                : 1000 * deltaDataBytes / timeTakenMs;
        return timeTakenSec << 3; // unit is bits.
    }

    /**
     * Detaches the forwarding listener added in the constructor.
     */
    protected void finalize() throws Throwable
    {

        super.finalize();
        listeners.removeHandler(listener);
    }

    /**
     * Stops asking once the mode is 0 or 3; otherwise asks only while no key name is stored or the
     * same key name comes back, and stores the dialog's choice and its prompt text as the key
     * name.
     */
    public synchronized void promptEncryptKey(String message,
            String keyInputMsg, String keyName)
    {
        if (0 == encryptMode || 3 == encryptMode)
            return;
        if (encryptKeyName == null || keyName.equals(encryptKeyName))
        {
            ENCRYPT_DIALOG.select(message, keyInputMsg);
            int selection = ENCRYPT_DIALOG.getSelection();
            encryptMode = selection;
            encryptKeyName = ENCRYPT_DIALOG.getPrompt();
        }
    }

    public synchronized String getEncryptKeyName()
    {

        return encryptKeyName;
    }

    public synchronized int getEncryptMode()
    {

        return encryptMode;
    }

    /**
     * The system property RESTORE_SHOWALL is read only when rsetFileDebug is set, and only a
     * trimmed "true" adds to showAll; it can turn the flag on, never off.
     */
    public synchronized boolean isShowAll()
    {

        boolean debug = showAll;
        if (rsetFileDebug)
        {
            String tmp = System.getProperty("RESTORE_SHOWALL");
            if (tmp != null)
            {
                tmp = tmp.trim();
                if (!tmp.equals("")) debug |= tmp.equals("true");
            }
        }
        return debug;
    }
}
