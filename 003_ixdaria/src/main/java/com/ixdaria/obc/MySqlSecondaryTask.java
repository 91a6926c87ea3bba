/*
 * Runs a MySQL backup for one backup set. It clears the spool directory under the set's home
 * before the backup, creates the MySQL-specific request generator and filters, and reports the end
 * of the job to the server. prepare copies spool errors from the local log into dbSpoolErrors, and
 * the remote filter is given that same list.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MySqlSecondaryTask extends SecondaryTask
{
    /**
     * The same list object is passed to MySqlDumpFilter, and prepare appends the text that follows
     * each DB_SPOOL_ERROR prefix.
     */
    protected ArrayList dbSpoolErrors = new ArrayList(32);

    protected File spoolDir;

    public MySqlSecondaryTask(AppConfig context, BackupSet profile, String jobName, String backupType, BackupSetEvent backupSetEvent, String backupLabel) throws IOException
    {
        super(context, profile, jobName, backupType, backupSetEvent, backupLabel);

        // Home directory plus set ID; beforeBackup deletes this directory.
        spoolDir = new File(profile.getHomeDir(), profile.getID());
    }

    protected void beforeBackup()
    {
        MySqlBackup.deleteDirectory(spoolDir.getAbsolutePath());
    }

    protected void createRequestGenerator()
    {
        requestGenerator = new MySqlFileClasses(backupSetEvent, backupSet, jobName, slotLimiter, context, backupType);
    }

    protected void createRemoteBackup(boolean isSeedLoad)
    {
        // Casts requestGenerator to MySqlFileClasses, so createRequestGenerator must run first.
        remoteBackup =
            new MySqlDumpFilter(
                context,
                backupSet,
                remoteTree,
                backupSetEvent,
                backupLabel,
                (MySqlFileClasses)requestGenerator,
                dbSpoolErrors);
    }

    protected void createLocalBackup(boolean isReadBlockSizeComputed)
    {
        localBackup =
            new BackupFileHandler(
                context,
                backupSet,
                localTree,
                backupSetEvent,
                backupLabel,
                isReadBlockSizeComputed,
                localCopyEnabled,
                localChangeFile);
    }

    protected void endBackup()
    {
        ServerInfo serverInfo = context.getServerInfo();
        String host = serverInfo.getHost();
        String port = serverInfo.getPort();
        String backupSetID = backupSet.getID();

        // Log end backup to server
        try
        {
            new EndBackup.MySQL(
                host,
                port,
                backupSetID,
                jobName,
                backupStatus.getResultCode(),
                stopSuccessKey,
                context).log(backupSetEvent);
            // Runs only when the server log call succeeds; otherwise the error is logged and the
            // local end event still fires.
            backupSet.setLastBackupTime(System.currentTimeMillis());
            saveBackupInfo(context);
        }
        catch (Exception e)
        {
            backupSetEvent.fireLogErrorEvent(e.getMessage());
        }

        backupSetEvent.fireLogEndLocalEvent(stopSuccessKey);
    }

    @SneakyThrows
    protected void prepareExecute()
    {
        if (!isModuleEnabled())
            throw new Exception(obcRes.getMessage("BS_MYSQL_MODULE_NOT_ENABLED"));
    }

    protected boolean isModuleEnabled()
    {
        // True only when the context is active and the license enables MySQL.
        return context.isActive() && context.getLicense().isMySqlEnabled();
    }

    protected void prepare() throws IOException
    {
        super.prepare();

        if (localMonitor != null)
        {
            String msg;
            ArrayList result = new ArrayList();
            // Loads every entry from index 0 up to Integer.MAX_VALUE, with hide as the last
            // argument.
            localMonitor.loadEntries(result, 0, Integer.MAX_VALUE, "hide");
            for (Iterator i = result.iterator(); i.hasNext();)
            {
                LogEntry entry = (LogEntry)i.next();

                if (!entry.message.startsWith("DB_SPOOL_ERROR"))
                {
                    continue;
                }

                // Drops the prefix and one separator character, so DB_SPOOL_ERROR x becomes x.
                msg = entry.message.substring("DB_SPOOL_ERROR".length() + 1);

                dbSpoolErrors.add(msg);
            }
        }
    }
}
