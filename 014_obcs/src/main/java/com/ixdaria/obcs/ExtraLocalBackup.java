/*
 * Holds the mutable settings of a set's extra local copy. Defaults: off, not zipped, no target
 * folder, offsite backup not skipped, retention off with no unit and a zero period.
 * localCopyPermission alone starts true.
 */
package com.ixdaria.obcs;

/**
 * The extra copy of a backup in a local folder, with its own retention.
 */
public class ExtraLocalBackup
{
    /**
     * Kept only to be returned by getContext; nothing here reads it.
     */
    private final BackupContext context;
    private boolean enabled = false;
    private boolean zip = false;
    private String backupTo = "";
    private boolean skipOffsiteBackup = false;
    private boolean localCopyPermission = true;
    private boolean retentionEnabled = false;
    private String unit = "";
    private int period = 0;

    public ExtraLocalBackup(BackupContext context)
    {
        this.context = context;
    }

    public BackupContext getContext() { return context; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isZip() { return zip; }

    public void setZip(boolean zip) { this.zip = zip; }

    public String getBackupTo() { return backupTo; }

    /**
     * Unlike the key and schedule classes, these setters store values unchanged, so backupTo and
     * unit can become null after a setter call.
     */
    public void setBackupTo(String backupTo) { this.backupTo = backupTo; }

    public boolean isSkipOffsiteBackup() { return skipOffsiteBackup; }

    public void setSkipOffsiteBackup(boolean b) { this.skipOffsiteBackup = b; }

    public boolean isLocalCopyPermission() { return localCopyPermission; }

    public void setLocalCopyPermission(boolean b) { this.localCopyPermission = b; }

    public boolean isRetentionEnabled() { return retentionEnabled; }

    public void setRetentionEnabled(boolean b) { this.retentionEnabled = b; }

    public String getUnit() { return unit; }

    public void setUnit(String unit) { this.unit = unit; }

    public int getPeriod() { return period; }

    public void setPeriod(int period) { this.period = period; }
}
