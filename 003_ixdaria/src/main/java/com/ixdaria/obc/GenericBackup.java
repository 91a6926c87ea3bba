/*
 * GenericBackup is a backup lister that adds nothing to LocalDirectoryLister. Its constructor
 * passes every argument through unchanged, so all listing behaviour is inherited.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.ObcRes;

import java.io.IOException;

public class GenericBackup extends LocalDirectoryLister
{

  public GenericBackup( ObcRes obcres, BackupSet backupset, BackupSetEvent backupsetevent, long listFlag, boolean forFirstBackup )
      throws IOException
  {
    super( obcres, backupset, backupsetevent, listFlag, forFirstBackup );
  }
}
