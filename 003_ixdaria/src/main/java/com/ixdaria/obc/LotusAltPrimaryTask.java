/*
 * Runs a Lotus Notes transaction log backup on top of the PrimaryTask sequence, using a Notes
 * helper built over the set's Lotus path and the task's temp folder. backupData archives the
 * transaction logs. endBackup reports the end to the server and removes the status folder, and
 * afterBackup purges older data.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.File;

public class LotusAltPrimaryTask extends PrimaryTask {
  private LotusBackupBase notesBackup;

  public LotusAltPrimaryTask(AppConfig pContext, BackupSet pBackupSet, String pTimestamp,
          String pBackupType, BackupSetEvent pBackupSetEvent) throws LotusExpt
  {
    super(pContext, pBackupSet, pTimestamp, pBackupType, pBackupSetEvent);

    String notesPath = backupSet.getLotusPath();
    notesBackup = new LotusNotesBackup(tempDir.getAbsolutePath(), startTime, notesPath, backupSet,
            pBackupSetEvent, pContext);
  }

  protected void backupData()
  {
    if (interrupted)
    {
      return;
    }

    try
    {
      // The flag is true whatever the backup type; errors go only to the general error log, not
      // the local one.
      notesBackup.archiveTranslogs(true);
    }
    catch (LotusExpt e)
    {
      backupSetEvent.fireLogErrorEvent(e.getMessage());
    }
  }

  /**
   * Same end sequence as the Exchange task, through the Lotus Notes end RPC; the status folder is
   * removed when an error or warning file exists.
   */
  protected void endBackup(String pMsg)
  {
    ServerInfo svrInfo = context.getUserConfig();
    String host = svrInfo.getHost();
    String port = svrInfo.getPort();
    String msg = "BS_STILL_RUNNING";
    String bsName = backupSet.getId();
    try
    {
      EndBackup.LotusNotes endBackupRpc = new EndBackup.LotusNotes(host, port, bsName, timestamp, options.getValue(), msg, context);

      endBackupRpc.log(backupSetEvent);

      backupSet.setLastBackupTime(System.currentTimeMillis());

      saveBackupInfo(context);
    }
    catch (Exception e)
    {
      backupSetEvent.fireLogErrorEvent(e.getMessage());
    }

    backupSetEvent.fireLogEndLocalEvent(msg);
    logWarning(obcRes.getMessage(msg));

    File errFile = new File(statusDir, "error");
    File warnFile = new File(statusDir, "warning");

    if (warnFile.exists())
    {
      warnFile.delete();

      if (statusDir.exists())
      {
        FileUtil.deleteDir(statusDir);
      }
    }

    if (errFile.exists())
    {
      errFile.delete();

      if (statusDir.exists())
      {
        FileUtil.deleteDir(statusDir);
      }
    }

    backupSetEvent.fireCompletedEvent("warn");
  }

  protected boolean isReady()
  {
    return (context.isObm() && context.getBackupSetList().isLotusNotesEnabled());
  }

  protected void afterBackup()
  {
    // Purges items older than this run's start time after every run type.
    notesBackup.purgeOlderThan(startTime);
  }
}
