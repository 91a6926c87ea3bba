/*
 * Backup-set IPC thread that differs from BackupSetIpcThread only in its default thread name and
 * in the name of its running-status file.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

public class MsExchangeIpcThread
    extends BackupSetIpcThread
{
    private static String defaultName = "[Thread][MSExchangeVSSIpcThread]";

    public MsExchangeIpcThread(AppConfig config, String sEncryptionCode, BackupSetEvent listener)
    {
        this(defaultName, config, sEncryptionCode, listener);
    }

    public MsExchangeIpcThread(String name, AppConfig config, String sEncryptionCode, BackupSetEvent listener)
    {
        super(name, config, sEncryptionCode, listener);
    }

    /**
     * Names the running file; the stopped-file name is inherited unchanged.
     */
    protected String getRunningStatus()
    {
        return "MSExchangeBackupSetRunning";
    }
}
