package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

/**
 * <b>ShadowProtectConditionalFile</b> is the local backup task for shadow protect backup source
 *
 */
public class ShadowProtectConditionalFile extends LocalBackupTask
{
    /**
     * Parameterized constructor of <code>ShadowProtectConditionalFile</code>,
     * corresponding methods of superclass will be called.
     *
     * @param input
     * @param appConfig <code>AppConfig</code> the configuration object of the software
     * @param backupSet <code>BackupSet</code> the backup set instance
     * @param backupType <code>String</code> the backup type
     * @param eventReference  <code>BackupSetEvent</code> a reference of event 
     *    occurred during the transaction
     * @param fileVer <code>String</code> the file version of the backup set
     * @param wfp <code>boolean</code> passed on to the superclass
     */
    public ShadowProtectConditionalFile(ChangeFileInputBackupSet input, AppConfig appConfig, BackupSet backupSet, String backupType, BackupSetEvent eventReference, String fileVer, boolean wfp) {
        // All arguments, including wfp, go unchanged to LocalBackupTask.
        super(input, appConfig, backupSet, backupType, eventReference, fileVer, wfp);
    }
    
    
    /**
      * Gets the number of bytes in a file to check
      * to see if the file needs to be rolled stored.
      * 
      * @return 256 on a supported OS, -1 otherwise
     */
    protected int getRollingUnit(String fname) {
        // fname is ignored. The unit is 256 bytes whenever MsWindowsSystemBackup reports a supported OS
        // and -1 otherwise, the same rule SystemStateRpcClasses uses.
        if(MsWindowsSystemBackup.isOsSupported()) {
            return 0x100;
        }else {
            return -1;
        }
        
    }
}
