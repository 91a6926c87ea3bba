/*
 * Builds a BackupSetCmd for file backups. The two shorter constructors fill in the type FILE, and
 * the first also fills in the version mode "F", before delegating to the full constructor. That
 * constructor passes everything except the source to the superclass and then calls enableLocalCopy
 * with the source.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

public class FileBackupJob extends BackupSetCmd
{
    public FileBackupJob(AppConfig configuration, BackupSet profile, String name, String source, BackupSetEvent aBackupSetEvent)
    {
        this(configuration, profile, name, "FILE", source, aBackupSetEvent, "F");
    }

    public FileBackupJob(AppConfig configuration, BackupSet profile, String name, String source, BackupSetEvent aBackupSetEvent, String aVerMode)
    {
        this(configuration, profile, name, "FILE", source, aBackupSetEvent, aVerMode);
    }

    public FileBackupJob(AppConfig configuration, BackupSet profile, String name, String type, String source, BackupSetEvent aBackupSetEvent, String aVerMode)
    {
        super(configuration, profile, name, type, aBackupSetEvent, aVerMode);
        enableLocalCopy(source);
    }
}
