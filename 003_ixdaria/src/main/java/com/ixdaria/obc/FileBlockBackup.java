/*
 * Local backup task that passes every constructor argument through unchanged and fixes the rolling
 * unit.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class FileBlockBackup extends LocalBackupTask
{
    public FileBlockBackup(ChangeFileInputBackupSet fileBackup,
                           AppConfig fileBackupContainer, 
                           BackupSet configSet,
                           String backupSetPath, 
                           BackupSetEvent backupSetEvent,
                           String javaBin, 
                           boolean isIsChgQueuPost5351)
    {
        super(fileBackup, fileBackupContainer, configSet, backupSetPath, backupSetEvent, javaBin, isIsChgQueuPost5351);
    }

	
	/**
	 * Ignores dbPath and returns 256 (1 << 8) for every path, unlike OracleFileBackup, which
	 * returns -1 for extensions it does not accept.
	 */
	protected int getRollingUnit( String dbPath )
    {
		return 1 << 8;
    }
}
