/*
 * Adapts a local backup filter to the database copy filter base class, adding no state or
 * behaviour of its own.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilterEx;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;

public class BackupFileHandler extends DatabaseCopyFileFilterEx
{
  public BackupFileHandler( AppConfig appConfig, BackupSet profile, LocalBackupBdb transferUtil, BackupSetEvent backupSetEvent, String backupSetName, boolean followLinks, boolean enableRecycleBin, LocalBackupTask backupTaskHandler )
  {
    // The superclass takes enableRecycleBin before followLinks and the backup set name last, which
    // is not the order this constructor declares them.
    super( appConfig, profile, transferUtil, backupSetEvent, enableRecycleBin, followLinks, backupTaskHandler, backupSetName );
  }
}
