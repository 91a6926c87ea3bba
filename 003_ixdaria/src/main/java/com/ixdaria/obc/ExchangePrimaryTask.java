/*
 * Runs the Microsoft Exchange part of a backup set on top of the PrimaryTask sequence. The
 * constructor turns the task off for VSS-type Exchange backups. Otherwise it builds an Exchange
 * agent for the first selected Exchange source and, for database runs, a system state helper.
 * backupData picks the agent call from the backup type, and endBackup reports the end to the
 * server, removes the status folder and signals completion.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.File;
import java.util.Iterator;

public class ExchangePrimaryTask extends PrimaryTask {
  private ExchangeBackupAgent exchangeBackup = null;
  private SystemStateBackupLogic systemStateBackup = null;

  public ExchangePrimaryTask(AppConfig pContext, BackupSet pBackupSet, String pTimestamp,
          String pBackupType, BackupSetEvent pBackupSetEvent) throws MSExchangeExpt
  {
    super(pContext, pBackupSet, pTimestamp, pBackupType, pBackupSetEvent);

    // In VSS mode, this task is ignored
    if (MSExchangeBackupManager.isExchangeVSSType(pBackupSet.getExchangeBackupType()))
    {
      // With enabled false, run returns at once, and neither helper below is created.
      enabled = false;
      return;
    }

    String product;
    Iterator iter = backupSet.getSelectedSources().iterator();
    boolean foundExchange = false;

    // Stops at the first source whose name starts with the Exchange prefix. Null entries are
    // skipped, and any later Exchange entries are ignored.
    while (iter.hasNext() && !foundExchange)
    {
      product = (String) iter.next();
      if (product == null)
      {
        continue;
      }

      if (product.startsWith("Microsoft Exchange Server"))
      {
        exchangeBackup = new ExchangeBackupAgent(tempDir.getAbsolutePath(), startTime, backupSet,
                pBackupSetEvent, pContext);
        foundExchange = true;
      }
    }

    // Exchange systemstate backup
    if ("DATABASE".equals(pBackupType) && backupSet.isSystemStateSelected())
    {
      // On platforms where system state runs standalone, only a warning is logged and no system
      // state helper exists for this run.
      if (Platform.systemStateStandalone)
      {
        pBackupSetEvent.fireLogWarnEvent(obcRes.getMessage("BS_RUN_STANDALONE_SYSTEMSTATE", Platform.productName));
      }
      else
      {
        try
        {
          systemStateBackup = new SystemStateBackupLogic(pContext, pBackupSet, pTimestamp, pBackupType, pBackupSetEvent);
        }
        catch (Exception e)
        {
          // A helper that fails to build becomes a warning, so the database backup still runs
          // without system state.
          pBackupSetEvent.fireLogWarnEvent(e.getMessage());
        }
      }
    }
  }

  protected void backupData()
  {
    if (interrupted)
    {
      return;
    }

    String msg = obcRes.getMessage("BS_USING_WORKING_DIR");

    // The working folder path travels in the percentage field of the status line.
    FileStatusEvent lFileStatusEvent = new FileStatusEvent();
    lFileStatusEvent.line = msg;
    lFileStatusEvent.percentage = tempDir.getAbsolutePath();
    lFileStatusEvent.debugLevel = -1;
    backupSetEvent.fireLogBackupEvent(lFileStatusEvent);

    String msg2 = obcRes.getMessage("BS_GENERAL_MSG", msg, tempDir.getAbsolutePath());

    backupSetEvent.fireLogLocalInfoEvent(msg2);
    backupSetEvent.fireLogInfoEvent(msg2);
    backupSetEvent.fireLogServerInfoEvent(msg2);
    // Database runs back up system state before the Exchange databases, log runs use only the
    // agent, and any other type backs up nothing. A null helper is skipped.
    if ("DATABASE".equals(backupType))
    {
      if (systemStateBackup != null)
      {
        systemStateBackup.backupData();
      }
      
      if (exchangeBackup != null)
      {
        exchangeBackup.backupDatabase();
      }
    }
    else if ("LOG".equals(backupType))
    {
      if (exchangeBackup != null)
      {
        exchangeBackup.backupLog();
      }
    }
  }

  /**
   * Reached through interruptWithMessage when another job of the set is running. It reports the
   * fixed BS_STILL_RUNNING key to the server, records the end time and saves the backup info.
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
      EndBackup.MSExchange endBackupRpc = new EndBackup.MSExchange(host, port, bsName, timestamp, options.getValue(), msg, context);

      endBackupRpc.log(backupSetEvent);

      backupSet.setLastBackupTime(System.currentTimeMillis());

      saveBackupInfo(context);
    }
    catch (Exception e)
    {
      // A failed end report is logged, and the local cleanup below still runs.
      backupSetEvent.fireLogErrorEvent(e.getMessage());
    }

    backupSetEvent.fireLogEndLocalEvent(msg);
    logWarning(obcRes.getMessage(msg));

    File errFile = new File(statusDir, "error");
    File warnFile = new File(statusDir, "warning");

    // Either marker file leads to deleting the whole status folder. If the warning branch already
    // removed it, errFile no longer exists and the second branch does nothing.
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
    // Only an OBM configuration with Exchange enabled runs; otherwise executeBackup returns
    // without logging.
    return (context.isObm() && context.getBackupSetList().isExchangeEnabled());
  }

  protected boolean isNothingSelected()
  {
    // A set with only system state selected still counts as having something to back up.
    return backupSet.getSelectedSources().isEmpty() && backupSet.getDeselectedSources().isEmpty() && !backupSet.isSystemStateSelected();
  }

  protected void beforeBackup()
  {
    try
    {
      // If no Exchange source was found, exchangeBackup is null; that failure, like any other
      // here, is swallowed and no version line is logged.
      StringBuffer buf = new StringBuffer();

      buf.append(exchangeBackup.getProductName());
      buf.append(" (");
      buf.append(exchangeBackup.getFullVersion());
      buf.append(")");

      String versionString = buf.toString();

      FileStatusEvent lFileStatusEvent = new FileStatusEvent();
      lFileStatusEvent.line = versionString;
      lFileStatusEvent.percentage = "";
      lFileStatusEvent.debugLevel = -1;
      backupSetEvent.fireLogBackupEvent(lFileStatusEvent);

      backupSetEvent.fireLogLocalInfoEvent(versionString);
      backupSetEvent.fireLogInfoEvent(versionString);
      backupSetEvent.fireLogServerInfoEvent(versionString);
    }
    catch (Throwable t)
    {}
  }

}
