/*
 * Builds the backup task for a backup set by matching the source type string, and finishes those
 * tasks when they end, as overrides of BackupActionBase hooks. createAction maps each known source
 * type to one task class. Some types are split further on the backup type, the Exchange mail mode,
 * the SQL Server backup mode or the Hyper-V version, and unmatched types go to the base class.
 * Each task receives this factory along with the set, handler, event and destination. finishAction
 * sends base-class tasks to the base logic and six named task types to their own finish method.
 * The factory also holds a list of files that callers add and read back.
 */
package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSVMManager;
import com.ixdaria.afc.util.ActionTask;
import com.ixdaria.cloudbacko.CdpIpcClient;
import com.ixdaria.cloudbacko.MapiProfile;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.action.BackupActionBase;
import com.ixdaria.obx.core.action.BaseBackupTask;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.rpt.AbstractReport;
import com.ixdaria.obx.ui.ConfirmUi;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class BackupActionFactory extends BackupActionBase
{
    /**
     * Files collected through addFile. getFiles hands out this same list, so callers see and
     * change the live contents.
     */
    protected ArrayList<File> files = new ArrayList<File>();

    boolean deleteAfter = true;

    /**
     * Convenience constructor that passes Long.MIN_VALUE as the scheduler execution time to the
     * full constructor below.
     */
    public BackupActionFactory(BfsHandler bfsHandler, BackupSet backupSet, String backupDest, String backupType, List<BackupSetEvent> includeList, String backupScheduleID, ConfirmUi confirmUi)
    {
        this(bfsHandler, backupSet, backupDest, backupType, includeList, backupScheduleID, Long.MIN_VALUE, confirmUi);
    }

    public BackupActionFactory(BfsHandler bfsHandler, BackupSet backupSet, String backupDest, String backupType, List<BackupSetEvent> includeList, String backupScheduleID, long executionTimeForScheduler, ConfirmUi confirmUi)
    {
        // The project info handed to the base class is taken from the backup set itself.
        super(backupSet.getProjectInfo(), bfsHandler, backupSet, backupDest, backupType, includeList, backupScheduleID, executionTimeForScheduler, confirmUi);
    }

    /**
     * Matching uses String.equals on constants, so a null or unknown sourceType matches nothing
     * and reaches the base-class createAction at the end. Every branch casts backupSet to this
     * package's BackupSet, so the set must be of that type.
     */
    @Override
    protected ActionTask createAction(String backupFrom, String backupDestType, String sourceType, AbstractDestination backupDest, BackupSetEvent event) throws Exception
    {
        if ("FILE".equals(sourceType))
        {
            // A CDP run over a file source gets a BakFileRestoreTask, the only branch that also
            // passes options.
            if ("CDP".equals(backupType)) {
                return new BakFileRestoreTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest, options);
            } else {
                // stop the CDP job if running and proceed with backup
                // always do this check
                try {
                    // Any other backup type first looks up this set's CDP job over IPC and stops
                    // it if it is running, then builds the file backup task. A
                    // FileNotFoundException from this lookup is ignored and the task is still
                    // created; any other exception propagates out of createAction.
                    String jobName = CdpIpcClient.getJobName(backupSet.getType(), backupSet.getName(), "BACKUP", "CDP");
                    CdpIpcClient cdpIpcClient = new CdpIpcClient(projectInfo.getBackupSetIpcHome(backupSet.getID()), jobName, projectInfo.getLocale(), null);
                    if (((BackupSet) backupSet).isCdpJobRunning(cdpIpcClient))
                        ((BackupSet) backupSet).stopCdpJob(cdpIpcClient);
                } catch (FileNotFoundException e) {
                }

                return new FileBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
            }
        }
        else if ("Linux Bare Metal".equals(sourceType))
            return new LinuxBareMetalBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
        else if ("Microsoft Exchange Server".equals(sourceType))
            return new ExchangeServerBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
        else if ("Microsoft Exchange Mail (MAPI)".equals(sourceType))
        {
            // The mode "EWS" gets an EWS task built with the project info. Any other mode gets a
            // MAPI task, which requires settings to be a MapiProfile.
            if ("EWS".equals(backupSet.getExchangeServerMailMode()))
                return new ExchangeEwsBackupTask(projectInfo, (BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
            else
                return new ExchangeMapiBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest, (MapiProfile) settings);
        }
        else if ("Microsoft SQL Server".equals(sourceType)) {
            // Backup mode "1" selects the VDI task; any other value, including null, selects the
            // legacy task.
            if ("1".equals(backupSet.getMSSQLBackupMode())) {
                return new MssqlVdiBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
            } else {
                return new MssqlLegacyBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
            }
        } else if ("MySQL".equals(sourceType)) {
            // The MySQL and MariaDB tasks are the only ones here built without a backup type
            // argument.
            return new MySqlBackupTask((BackupSet) backupSet, backupHandler, event, executionTimeForScheduler, this, backupDest);
        } else if ("MariaDB".equals(sourceType)) {
            return new MariaDbBackupTask((BackupSet) backupSet, backupHandler, event, executionTimeForScheduler, this, backupDest);
        } else if ("Microsoft Windows Virtualization".equals(sourceType)) {
            // The set's application version decides between the Hyper-V task for 2012 or later and
            // the older virtualization task.
            if (MSVMManager.isHyperV2012orLaterBackupSet(backupSet.getApplicationVersion())) {
                return new HyperVBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
            } else {
                return new VirtualizationBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
            }
        } else if ("VMware Virtualization".equals(sourceType))
            return new VmwareBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
        else if ("Oracle Database Server".equals(sourceType))
            return new OracleBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
        else if ("Tibero Database Server".equals(sourceType)) {
            return new TiberoBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
        } else if ("Lotus Domino".equals(sourceType))
            return new LotusDominoBackupTask(settings, (BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
        else if ("Lotus Notes".equals(sourceType))
            return new LotusNotesBackupTask(settings, (BackupSet) backupSet, backupHandler, event, executionTimeForScheduler, this, backupDest);
        else if ("System State".equals(sourceType)) {
            return new SystemStateBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
        } else if ("ShadowProtect Bare Metal".equals(sourceType))
            return new ShadowProtectBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
        else if ("Microsoft Windows System Backup".equals(sourceType))
            return new WindowsSystemBackupTask((BackupSet) backupSet, backupHandler, backupType, event, executionTimeForScheduler, this, backupDest);
        // Reached only when none of the source types above matched.
        return super.createAction(backupFrom, backupDestType, sourceType, backupDest, event);
    }

    /**
     * The checks run in order, so a task that is a BaseBackupTask takes the first branch even if
     * it is also one of the named types. The six named types get their own finish method with the
     * same status and message. Any other action matches no check, and nothing is done for it here.
     */
    @Override
    protected void finishAction(ActionTask action, AbstractReport.Status errorCode, String msg)
    {
        if (action instanceof BaseBackupTask)
            super.finishAction(action, errorCode, msg);
        else if (action instanceof LinuxBareMetalBackupTask)
            ((LinuxBareMetalBackupTask) action).finish(errorCode, msg);
        else if (action instanceof MssqlVdiBackupTask)
            ((MssqlVdiBackupTask) action).finish(errorCode, msg);
        else if (action instanceof MySqlBackupTask)
            ((MySqlBackupTask) action).finish(errorCode, msg);
        else if (action instanceof MariaDbBackupTask)
            ((MariaDbBackupTask) action).finish(errorCode, msg);
        else if (action instanceof ShadowProtectBackupTask)
            ((ShadowProtectBackupTask) action).finish(errorCode, msg);
        else if (action instanceof WindowsSystemBackupTask)
            ((WindowsSystemBackupTask) action).finish(errorCode, msg);
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public void addFile(File f) {
        this.files.add(f);
    }

}
