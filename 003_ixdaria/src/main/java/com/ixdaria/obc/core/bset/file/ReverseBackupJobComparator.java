package com.ixdaria.obc.core.bset.file;

import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.Platform;

import java.util.Comparator;

/**
 * Orders BackupFiles by backup job name, descending. Case is ignored when the platform says so.
 */
final class ReverseBackupJobComparator
    implements Comparator
{

    public int compare(Object obj, Object obj1)
    {
        // A null on either side compares as equal.
        if(obj == null || obj1 == null)
            return 0;
        BackupFile backupfile = (BackupFile)obj;
        BackupFile backupfile1 = (BackupFile)obj1;
        if(Platform.ignoreCase)
            return backupfile1.getBackupJob().compareToIgnoreCase(backupfile.getBackupJob());
        else
            return backupfile1.getBackupJob().compareTo(backupfile.getBackupJob());
    }
}
