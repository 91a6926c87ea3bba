/*
 * Orders BackupFile objects by backup job name, descending, ignoring case when Platform.ignoreCase
 * is set; a null on either side compares equal.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.Platform;

import java.util.Comparator;

final class ReverseBackupJobComparator
    implements Comparator
{

    public int compare(Object o1, Object o2)
    {
        if(o1 == null || o2 == null)
            return 0;
        BackupFile first = (BackupFile)o1;
        BackupFile second = (BackupFile)o2;
        // Swapping the arguments reverses the order: jobs "a" and "b" give a positive result, so
        // "b" sorts first.
        if(Platform.ignoreCase)
            return second.getBackupJob().compareToIgnoreCase(first.getBackupJob());
        else
            return second.getBackupJob().compareTo(first.getBackupJob());
    }
}
