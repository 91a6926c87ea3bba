package com.ixdaria.obcs;

/**
 * A backup job of a set: its job name, a yyyy-MM-dd-HH-mm-ss timestamp that sorts by time.
 */
public class BackupRecord
{
    private final String backupSetId;
    private final String jobName;

    public BackupRecord(String backupSetId, String jobName)
    {
        this.backupSetId = backupSetId;
        this.jobName = jobName;
    }

    public String getBackupSetId()
    {
        return backupSetId;
    }

    public String getJobName()
    {
        return jobName;
    }

    public String getSortKey()
    {
        return jobName;
    }
}
