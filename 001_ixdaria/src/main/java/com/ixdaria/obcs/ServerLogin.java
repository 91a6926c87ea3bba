package com.ixdaria.obcs;

/**
 * Logs in to the backup server: the same GetProfile request with ACTION_TYPE LOGIN; a profile
 * in the reply is kept as well.
 */
public class ServerLogin extends ProfileLoader
{
    public ServerLogin(AppEnvironment env)
    {
        super(env);
    }

    // The login's settings: the attributes of the setting home's config.sys.

    public String getUser()
    {
        return env.getServerConfigFile().getId();
    }

    public String getPassword()
    {
        return env.getServerConfigFile().getPassword();
    }

    public String getProperty(String name)
    {
        return env.getServerConfigFile().getAttribute(name);
    }

    public void setProperty(String name, String value)
    {
        env.getServerConfigFile().setAttribute(name, value);
    }

    public void save() throws java.io.IOException
    {
        env.getServerConfigFile().save();
    }

    /** Whether the schedules of the set run on this computer (RUN-SCHEDULE-ID is not N). */
    public boolean isLocalScheduleHost(String backupSetId)
    {
        return env.getServerConfigFile().isRunSchedule(backupSetId);
    }

    /** The encryption recorded for the set (BSET-ID), or null. */
    public EncryptingKeyInfo getEncryptingKeyInfo(String backupSetId)
    {
        java.util.Map sets = env.getServerConfigFile().getBackupSets();
        BackupSet b = sets == null ? null : (BackupSet) sets.get(backupSetId);
        if (b == null || "".equals(b.getEncryption()))
            return null;
        return new EncryptingKeyInfo(b.getEncryption(), "", "", b.getKeySize());
    }

    protected String getActionType()
    {
        return "LOGIN";
    }
}
