/*
 * Loads the default backup sets from an XML stream through BackupSetCatalog, with all parsing done
 * in the superclass constructor. When BackupLogger.debug is on, it prints each loaded set's name,
 * type and version to standard output.
 */
package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;

public class DefaultBackupSetLoader extends BackupSetCatalog
{

    public DefaultBackupSetLoader(AppConfig ac, InputStream xmlStream)
            throws ConnectionException, AddOnModulesExceededException, ClientTypeIncorrectException, PasswordIncorrectException,
            ServerStoppedException, UserLockedException, UserNotExistException, UserQuotaExceededException, UserSuspendedException, IOException
    {
        super(ac, xmlStream);
        if (BackupLogger.debug)
        {
            for (int i = 0; i < super.getBackupSets().size(); i++)
            {
                BackupSet bs = (BackupSet) super.getBackupSets().get(i);
                System.out.println("Default BackupSet =" + bs.getName() + " Type =" + bs.getType() + " Version =" + bs.getVersion());
            }
        }
    }

    /**
     * Overridden as empty, so no archive-log tracking happens while loading defaults.
     */
    protected void handleArchiveLogTracker(BackupJobLogger albt)
    {
        //no-op
    }

}
