package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFile;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

public class ShadowProtectFile extends BackupSetChangeFile
{
    /**
     * Default constructor of <code>ShadowProtectFile</code>
     *
     * @param appConfig <code>AppConfig</code> the config object of the software
     * @param backupSet <code>BackupSet</code> the backup set instance
     * @param remoteBdb <code>RemoteBdb</code> the RBS implementation
     * @param eventReference <code>BackupSetEvent</code> a reference of event
     *   occurred during the backup transaction
     * @param mp3 <code>ShadowProtectRpcClasses</code> the rpc classes of the backup
     */
    public ShadowProtectFile(AppConfig appConfig, BackupSet backupSet, RemoteBdb remoteBdb, BackupSetEvent eventReference, ShadowProtectRpcClasses mp3) {
        // The boolean passed to BackupSetChangeFile is always false. mp3 supplies the
        // ShadowProtect rpc classes, and nothing else is added here.
        super(appConfig, backupSet, remoteBdb, eventReference, false, mp3);
    }    
}
