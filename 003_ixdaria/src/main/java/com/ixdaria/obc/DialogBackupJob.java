/*
 * Backup task whose createSecondaryTask builds a VMwareUploadCmd with the fixed argument "F" and
 * the LanguageChooserListener given at construction. Its createPrimaryTask returns null, so this
 * job supplies no primary task. The remaining constructor arguments go unchanged to
 * AbstractBackupTask.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.LanguageChooserListener;

import java.io.IOException;

public class DialogBackupJob extends AbstractBackupTask
{
    /**
     * Kept only so that it can be handed to VMwareUploadCmd; it is null if the constructor
     * received null.
     */
    private LanguageChooserListener dialogOption = null;

    public DialogBackupJob(AppConfig context, BackupSet profile, String aJobName, String aSource, String aProduct, BackupSetEvent aBackupSetEvent, LanguageChooserListener dialogOption)
    {
        super(context, profile, aJobName, aSource, aProduct, aBackupSetEvent);
        this.dialogOption = dialogOption;
    }

    protected PrimaryTask createPrimaryTask(AppConfig context, BackupSet profile, String aJobName, String aSource, BackupSetEvent aBackupSetEvent)
    {
        return null;
    }

    protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String aJobName, String aSource, BackupSetEvent aBackupSetEvent) throws ConnectionException, ResourceException, IOException, InterruptedException
    {
        return new VMwareUploadCmd(context, profile, aJobName, aSource, aBackupSetEvent, "F", dialogOption);
    }
}
