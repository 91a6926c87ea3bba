/*
 * Change-file type for VMware backup sets. It passes its arguments straight to
 * BackupSetChangeFile, inserting a fixed true flag before the VMwareBackupSet protocol handler,
 * and adds no behaviour of its own.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFile;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

public class VMwareBackupTask extends BackupSetChangeFile
{      
    public VMwareBackupTask( AppConfig config, BackupSet backupSet, RemoteBdb taskModule, BackupSetEvent backupSetEvent,  VMwareBackupSet clientProtocolHandler )
    {
        super( config, backupSet, taskModule, backupSetEvent, true, clientProtocolHandler );
    } 

}
