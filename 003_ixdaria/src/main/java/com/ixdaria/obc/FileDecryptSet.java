/*
 * A restore set used for decryption. It reuses RestoreSet state and exposes the set type and
 * chosen job under the decrypt's names. It keeps its working files in a "DecryptSet" directory
 * under a per-timestamp folder, and delegates file listing to DecryptListCmd.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import com.ixdaria.obc.core.AppConfig;

public class FileDecryptSet extends RestoreSet
{

    public FileDecryptSet(AppConfig context, BackupSetEntry bsInfo)
    {
        super(context, bsInfo);
    }

    /** The type of the set decrypted (e.g. "FILE") and the job chosen, under the decrypt's names. */
    public String getBackupType() {
        return getBackupSetType();
    }

    public String getSelectedJob() {
        return getBackupJob();
    }

    protected String getProfileName() {
        // The profile name is the key of the BackupSetEntry this set was built from.
        return restoreJob.getKey();
    }

    protected File getRestoreSetDirectory()
    {
        File resDir = getSetDirectory("DecryptSet");
        // Each timestamp gets its own subfolder, so sets with different timestamps do not share a
        // directory.
        return new File(resDir, timestamp);
    }

    protected void collectFiles(List vList, RestoreFile rf, String backupSetID)
            throws BfsException, DbIoException, UnsupportedEncodingException, InterruptedException
    {
        String targetCanonicalPath = rf.getFileSystemObjectTargetCanonicalPath();
        String backupCanonicalPath = rf.getInBackupJob();
        
        // With an empty date filter the call passes "ALL"; any other filter passes an empty string
        // in that position.
        DecryptListCmd.collectFiles(this, vList, rf.getFullPath(), rf.getVirtualPath(), dateFilter, 0, -1, backupSetID, null, 
                targetCanonicalPath, (dateFilter.equals(""))?"ALL":"", backupCanonicalPath);
    }

    public Object clone()
    {
        // The entry is cloned and the file lists go through copyFiles and copyExcludedPaths rather
        // than being shared, while owner is passed as is.
        FileDecryptSet clone = new FileDecryptSet(owner, (BackupSetEntry) restoreJob.clone());
        clone.timestamp = timestamp;
        clone.files = copyFiles(files);
        clone.skippedFiles = copyFiles(skippedFiles);
        clone.excludedPaths = copyExcludedPaths(excludedPaths);
        clone.enabled = enabled;
        clone.dateFilter = dateFilter;
        return clone;
    }

}
