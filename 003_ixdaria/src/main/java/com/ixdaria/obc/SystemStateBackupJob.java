/*
 * Backup task for Windows system state. The constructor picks one of two backends by platform and
 * stores it in a protected field, leaving the other field null. createPrimaryTask supplies a
 * SystemStateBackupLogic, and createSecondaryTask supplies a SystemStateBackup built with "F". The
 * constructor can throw SystemStateNotAvailable or InventoryException after the superclass
 * constructor has run.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.SystemStateExpt.SystemStateNotAvailable;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class SystemStateBackupJob extends AbstractBackupTask
{
    protected MsWindowsSystemBackup     systemState = null;
    protected SystemStateBackup2 systemStateBackup = null;

    /**
     * Exactly one of systemState and systemStateBackup is set. 2000, XP and 2003 get
     * SystemStateBackup2; every other system gets the inventory tree.
     */
    public SystemStateBackupJob(AppConfig context, BackupSet profile, String aJobName, String aSource, String aProduct, BackupSetEvent aBackupSetEvent) throws SystemStateNotAvailable, InventoryException
    {
        super(context, profile, aJobName, aSource, aProduct, aBackupSetEvent);
        
        if (Platform.isWin2000 == false &&
        	Platform.isWinXP == false &&
        	Platform.isWin2003 == false)
        {
			// The root directory comes from the profile and is read only on this branch.
			String rootDir = profile.getRootDir();
	        systemState = new MsWindowsSystemBackup(context, rootDir, profile);
        }
        else
        {
        	// Reads the inherited context field rather than the constructor parameter.
        	systemStateBackup = new SystemStateBackup2(this.context);
        }
    }

    protected PrimaryTask createPrimaryTask(AppConfig context, BackupSet profile, String aJobName, String aSource, BackupSetEvent aBackupSetEvent) throws SystemStateNotAvailable
    {
        return new SystemStateBackupLogic(context, profile, aJobName, aSource, aBackupSetEvent);
    }

    protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String aJobName, String aSource, BackupSetEvent aBackupSetEvent) throws SystemStateNotAvailable, IOException
    {
        return new SystemStateBackup(context, profile, aJobName, aSource, aBackupSetEvent, "F");
    }
}
