package com.ixdaria.obcs;

/**
 * A backup of a set the server asks for: whether to run, its type and the job.
 */
public class RunBackup
{
    private boolean run = false;
    private String backupType;
    private String jobId;

    public boolean isRun() { return run; }

    public void setRun(boolean run) { this.run = run; }

    public String getBackupType() { return backupType; }

    public void setBackupType(String backupType) { this.backupType = backupType; }

    public String getJobId() { return jobId; }

    public void setJobId(String jobId) { this.jobId = jobId; }
}
