/*
 * Runs an Oracle database backup for one backup set. The constructor builds an
 * OracleDBBackupEngine from the set's connection settings, using the home directory plus the set
 * ID as spool path, and beforeBackup passes it the current roll-forward time. The factory methods
 * supply the Oracle-specific request generator, change-file task and filters, and endBackup
 * reports the result to the server. createBackupTask builds a new engine from the same settings
 * for each task it returns.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilter;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class OracleSecondaryTask extends com.ixdaria.obc.SecondaryTask
{
    /**
     * Created once in the constructor and used afterwards only by beforeBackup.
     */
    private OracleDBBackupEngine oracleConnection;

    public OracleSecondaryTask(AppConfig context,
                               BackupSet profile,
                               String jobName,
                               String backupType,
                               BackupSetEvent backupSetEvent,
                               String backupLabel) throws IOException, SQLException {
        super(context, profile, jobName, backupType, backupSetEvent, backupLabel);
        String user = profile.getUser();
        String password = profile.getPassword();
        String host = profile.getHost();
        String port = profile.getPort();
        String sid = profile.getSid();
        String spoolDir = new File(profile.getHomeDir(), profile.getID()).getAbsolutePath();
        // Receives rollForwardTime as it is at construction; beforeBackup later passes the current
        // value.
        oracleConnection = new OracleDBBackupEngine(context, host, port, sid, user, password, spoolDir, rollForwardTime);
    }

    protected void beforeBackup()
    {
        try
        {
            if(oracleConnection != null) {
                oracleConnection.setRollForward(rollForwardTime);
            }
        }
        catch (Exception e)
        {
            // Any exception from setRollForward is rethrown unchanged.
            throw e;
        }
    }

    protected void createRequestGenerator()
    {
        requestGenerator =
            new OracleFileBackup(backupSetEvent, backupSet, jobName, slotLimiter, context, backupType);
    }

    protected void createLocalChangeFile(ChangeFileInputBackupSet backupFile)
    {
        // The last flag is true unless the job is a seed load.
        localChangeFile =
            new OracleFileLimit(
                backupFile, context, backupSet, jobName, backupSetEvent, backupType, !seedLoad);
    }

    protected void createRemoteBackup(boolean isSeedLoad)
    {
        // Receives requestGenerator as it is, so createRequestGenerator must run first.
        remoteBackup = new DatabaseCopyFileFilter(context, backupSet, remoteTree, backupSetEvent, backupLabel, requestGenerator);
    }

    protected void createLocalBackup(boolean isReadBlockSizeComputed)
    {
        localBackup =
            new FlaggedFileBackup(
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
            new EndBackup.OracleDB(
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
            throw new Exception(obcRes.getMessage("BS_ORACLE_MODULE_NOT_ENABLED"));
    }

    protected boolean isModuleEnabled()
    {
        // True only when the context is active and the license enables Oracle.
        return context.isActive() && context.getLicense().isOracleEnabled();
    }

    /**
     * Each call opens a new engine with the current rollForwardTime, separate from
     * oracleConnection, and runs the module check again.
     */
    protected UploadEnvironment createBackupTask() throws IOException, SQLException {
        String user = backupSet.getUser();
        String password = backupSet.getPassword();
        String host = backupSet.getHost();
        String port = backupSet.getPort();
        String sid = backupSet.getSid();
        String spoolDir = new File(backupSet.getHomeDir(), backupSet.getID()).getAbsolutePath();
        OracleDBBackupEngine engine = new OracleDBBackupEngine(context, host, port, sid, user, password, spoolDir, rollForwardTime);
        return new OracleBackup(obcRes, backupSet, backupSetEvent, rollForwardTime, isModuleEnabled(), engine);
    }
}
