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

    public int compare(Object obj, Object obj1)
    {
        if(obj == null || obj1 == null)
            return 0;
        BackupFile backupfile = (BackupFile)obj;
        BackupFile backupfile1 = (BackupFile)obj1;
        int i;
        if(Platform.ignoreCase)
            i = backupfile.getBackupJob().compareToIgnoreCase(backupfile1.getBackupJob());
        else
            i = backupfile.getBackupJob().compareTo(backupfile1.getBackupJob());
        if(i != 0)
            return i;
        // This line is reached only with equal jobs, so i is 0 and returning it means equal. Two
        // checksum files compare equal.
        if(backupfile.isChecksumPairFile() || backupfile.isLinkChecksumFile())
            return backupfile1.isChecksumPairFile() || backupfile1.isLinkChecksumFile() ? i : -1;
        return !backupfile1.isChecksumPairFile() && !backupfile1.isLinkChecksumFile() ? i : 1;
    }
}
