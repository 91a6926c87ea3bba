/*
 * Abstract base for VSS-backed file commands. Subclasses supply the VSS object, backup option,
 * snapshot preparation and the run, await and apply steps, while this class supplies the cycle
 * wrapper and the shadow-copy teardown.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.vssdatabase.IVSSBasic;

import com.ixdaria.afc.vssdatabase.VSSDatabaseEvent;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.backup.file.BackupFileManager;
import com.ixdaria.obx.core.res.MessageManager;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

import java.io.IOException;

public abstract class VssBackupFileCmd<AM extends BackupFileManager, VB extends IVSSBasic> extends BackupFileCmdBase<AM>
{
    protected abstract VB getVssBasic();

    protected abstract IVSSBasic.BackupOption getBackupOption();

    protected abstract void prepareSnapshot(String message);

	protected VssBackupFileCmd(BackupSet backupSet, String backupDests, String schHour, BackupSetEvent backupCmdEventHandler, String encryptionKey, BackupConfig batchNum, AbstractDestination dest)
    {
        super(backupSet, backupDests, schHour, backupCmdEventHandler, encryptionKey, batchNum, dest);
    }

    @Override
    protected abstract void runBackupCycle();

    /**
     * Because runBackupCycle is redeclared abstract here, subclasses reach the inherited cycle
     * only through this method. The type switch and the cycle run under the backupManager lock,
     * and the switch to DATABASE happens only when no full backup exists.
     */
    protected void prepareVssBackup(VSSDatabaseEvent vssEvent)
    {
        // Switch the backup type to DATABASE when needed
        synchronized (backupManager)
        {
            if (!"DATABASE".equals(backupType) && !backupManager.hasFullBackup())
            {
                backupType = "DATABASE";
                vssEvent.fireInfoEvent(MessageManager.getMessage("CHANGE_BACKUP_TYPE_TO_FULL"));
            }

            super.runBackupCycle();
        }
    }

    @Override
    protected abstract void applySnapshotSettings() throws Exception;

    protected abstract void runVssBackup(VSSDatabaseEvent vssEvent) throws Exception;

    @Override
    protected abstract void awaitVssReady() throws IOException, InterruptedException;

    /**
     * The value from getBackupSuccess is passed to endShadowCopy, and CoUninitialize runs in
     * finally even if either call throws.
     */
    protected void endVssShadowCopy(VSSDatabaseEvent vssEvent)
    {
    	IVSSBasic vssBasic = getVssBasic();
        try
        {
            boolean done = vssBasic.getBackupSuccess();
            vssBasic.endShadowCopy(done, vssEvent);
        }
        finally
        {
        	comLibrary.CoUninitialize();
        }
    }
}
