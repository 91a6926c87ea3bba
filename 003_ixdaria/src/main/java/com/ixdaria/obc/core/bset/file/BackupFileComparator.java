package com.ixdaria.obc.core.bset.file;

import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.Platform;

import java.util.Comparator;

/**
 * Orders BackupFiles by backup job, ascending. Within the same job, checksum-pair and
 * link-checksum files sort first.
 */
final class BackupFileComparator
    implements Comparator
{

    public int compare(Object o1, Object o2)
    {
        if(o1 == null || o2 == null)
            return 0;
        BackupFile first = (BackupFile)o1;
        BackupFile second = (BackupFile)o2;
        int i;
        if(Platform.ignoreCase)
            i = first.getBackupJob().compareToIgnoreCase(second.getBackupJob());
        else
            i = first.getBackupJob().compareTo(second.getBackupJob());
        if(i != 0)
            return i;
        // This line is reached only with equal jobs, so i is 0 and returning it means equal. Two
        // checksum files compare equal.
        if(first.isChecksumPairFile() || first.isLinkChecksumFile())
            return second.isChecksumPairFile() || second.isLinkChecksumFile() ? i : -1;
        return !second.isChecksumPairFile() && !second.isLinkChecksumFile() ? i : 1;
    }
}
