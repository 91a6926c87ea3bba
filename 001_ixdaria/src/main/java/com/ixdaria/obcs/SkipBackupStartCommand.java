package com.ixdaria.obcs;

/**
 * Tells the backup server that a scheduled backup of a set was skipped because another job of
 * the set was still running. The reply is a gzipped &lt;Reply&gt;&lt;OK/&gt;&lt;/Reply&gt;.
 */
public class SkipBackupStartCommand extends ServerCommand
{
    public SkipBackupStartCommand(String loginName, String password, String backupSetId, AppEnvironment env)
    {
        super(loginName, password, env);
        setParameter("BACKUP_SET_ID", backupSetId);
    }

    public String getCommand()
    {
        return buildCommand("SkipBackupStart");
    }
}
