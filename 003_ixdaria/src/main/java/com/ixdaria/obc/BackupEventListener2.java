/*
 * Turns the events of one backup run into output for its PrimaryTask. Log events go to the task's
 * progress log, to a FileStatusEvent and to server log events. Backup errors and warnings go to
 * the server through RPCs whose replies are fed back into the task's event source. Interruption
 * events set the task's interrupted flag and add a status line in its status folder. All state
 * lives in the owner, whose fields the handlers read and change directly.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.core.bset.rpc.AltLogErrorRpc;
import com.ixdaria.obc.core.bset.rpc.LogErrorRpc;
import com.ixdaria.obc.core.bset.rpc.LogWarn;

/**
 * <b> Implement a listener of backup event </b>
 * <p>
 */
class BackupEventListener2 extends EventListenerAdapter {

  /**
   * Task whose loggers, status folder and flags every handler uses; the listener itself keeps no
   * other state.
   */
  private final PrimaryTask owner;

  BackupEventListener2(PrimaryTask pOwner)
  {
    owner = pOwner;
  }
  
  /**
   * When seeding, the progress log gets the message wrapped with the seed-load label, while the
   * status line always carries the raw event text. An empty percentage and debug level -1 mark a
   * plain log line.
   */
  public void onLogInfo(ObjectEvent e)
  {
    String emsg = e.toString();
    if (owner.seedLoading)
    { // seeding loader
      emsg = owner.obcRes.getMessage("BS_GENERAL_MSG", owner.obcRes.getMessage("BS_SEED_LOAD"), emsg);
    }

    if (owner.progressLog != null)
      owner.progressLog.logInfo(emsg);

    FileStatusEvent lFileStatusEvent = new FileStatusEvent();
    lFileStatusEvent.line = e.toString();
    lFileStatusEvent.percentage = "";
    lFileStatusEvent.debugLevel = -1;
    owner.backupSetEvent.fireLogBackupEvent(lFileStatusEvent);
  }

  /**
   * The progress log and the status line take the raw text; only the server warning event gets the
   * seed-load wrapped text.
   */
  public void onLogWarn(ObjectEvent e)
  {
    String emsg = e.toString();
    if (owner.seedLoading)
    { // seeding loader
      emsg = owner.obcRes.getMessage("BS_GENERAL_MSG", owner.obcRes.getMessage("BS_SEED_LOAD"), emsg);
    }

    if (owner.progressLog != null)
      owner.progressLog.logWarn(e.toString());

    FileStatusEvent lFileStatusEvent = new FileStatusEvent();
    lFileStatusEvent.line = e.toString();
    lFileStatusEvent.percentage = "";
    lFileStatusEvent.debugLevel = -1;
    owner.backupSetEvent.fireLogBackupEvent(lFileStatusEvent);

    owner.backupSetEvent.fireLogServerWarnEvent(emsg);
  }

  /**
   * An Exception payload supplies its own message in place of the event text, and that one text
   * feeds the progress log, the status line and the server. A running-status line is then appended
   * to the error file in the status folder, which the subclasses' endBackup checks for.
   */
  public void onLogError(ObjectEvent e)
  {
    Object obj = e.getPayload();
    String emsg = (obj instanceof Exception ? ((Exception) obj).getMessage() : e.toString());
    if (owner.seedLoading)
    { // seeding loader
      emsg = owner.obcRes.getMessage("BS_GENERAL_MSG", owner.obcRes.getMessage("BS_SEED_LOAD"), emsg);
    }

    if (owner.progressLog != null)
      owner.progressLog.logError(emsg);

    FileStatusEvent lFileStatusEvent = new FileStatusEvent();
    lFileStatusEvent.line = emsg;
    lFileStatusEvent.percentage = "";
    lFileStatusEvent.debugLevel = -1;
    owner.backupSetEvent.fireLogBackupEvent(lFileStatusEvent);

    owner.backupSetEvent.fireLogServerErrorEvent(emsg);

    owner.appendToFile(owner.statusDir, "error", owner.getRunningStatus());
  }

  /**
   * Notices go only to the progress log, at warning level, with no status line and no server
   * event.
   */
  public void onLogNotice(ObjectEvent e)
  {
    Object obj = e.getPayload();
    String emsg = (obj instanceof Exception ? ((Exception) obj).getMessage() : e.toString());
    if (owner.seedLoading)
    { // seeding loader
      emsg = owner.obcRes.getMessage("BS_GENERAL_MSG", owner.obcRes.getMessage("BS_SEED_LOAD"), emsg);
    }

    owner.progressLog.logWarn(emsg);
  }

  /**
   * Reports the error to the server under this set's id and run timestamp, and the RPC's reply
   * handling writes back to the task's event source. No status file is touched.
   */
  public void onBackupError(ObjectEvent e)
  {
    ServerInfo serverInfo = owner.context.getUserConfig();
    String host = serverInfo.getHost();
    String port = serverInfo.getPort();
    String msg = e.toString();

    LogErrorRpc backupErrorLoggerRpc
            = new LogErrorRpc(host, port, owner.backupSet.getId(), owner.timestamp, msg, owner.context);

    backupErrorLoggerRpc.handleReply(owner.backupSetEvent);
  }

  /**
   * Same report through the warning RPC, followed by a running-status line in the warning file.
   */
  public void onBackupWarning(ObjectEvent e)
  {
    ServerInfo serverInfo = owner.context.getUserConfig();
    String host = serverInfo.getHost();
    String port = serverInfo.getPort();
    String msg = e.toString();

    LogWarn backupErrorLoggerRpc = new LogWarn(host, port, owner.backupSet.getId(), owner.timestamp, msg, owner.context);

    backupErrorLoggerRpc.handleReply(owner.backupSetEvent);

    owner.appendToFile(owner.statusDir, "warning", owner.getRunningStatus());
  }

  public void onTechnicalError(ObjectEvent e)
  {
    ServerInfo serverInfo = owner.context.getUserConfig();
    String host = serverInfo.getHost();
    String port = serverInfo.getPort();
    String msg = e.toString();

    AltLogErrorRpc backupErrorRpc = new AltLogErrorRpc(host, port, owner.backupSet.getId(), owner.timestamp, msg,
            owner.context);

    backupErrorRpc.handleReply(owner.backupSetEvent);
  }

  /**
   * Each interruption handler sets the flag that makes backupData return early and ends the
   * sendStartRequest loop. It then appends a line such as [timestamp][system] to the interrupted
   * file.
   */
  public void onInterruptedBySystem(ObjectEvent e)
  {
    owner.interrupted = true;
    owner.appendToFile(owner.statusDir, "interrupted", owner.getStatus("system"));
  }

  public void onInterruptedByUser(ObjectEvent e)
  {
    owner.interrupted = true;
    owner.appendToFile(owner.statusDir, "interrupted", owner.getStatus("user"));
  }

  public void onInterruptedByQuota(ObjectEvent e)
  {
    owner.interrupted = true;
    owner.appendToFile(owner.statusDir, "interrupted", owner.getStatus("quota"));
  }

  public void onInterruptedByScheduler(ObjectEvent e)
  {
    owner.interrupted = true;
    owner.appendToFile(owner.statusDir, "interrupted", owner.getStatus("scheduler"));
  }

  /**
   * The local handlers write only when statusLog exists, which the task creates only if the set's
   * local copy was enabled at construction.
   */
  public void onLogLocalInfo(ObjectEvent e)
  {
    if (owner.statusLog != null)
    {
      String emsg = e.toString();
      owner.statusLog.logInfo(emsg);
    }
  }

  public void onLogLocalWarn(ObjectEvent e)
  {
    if (owner.statusLog != null)
    {
      String emsg = e.toString();
      owner.statusLog.logWarn(emsg);
    }
  }

  public void onLogLocalError(ObjectEvent e)
  {
    if (owner.statusLog != null)
    {
      String emsg = e.toString();
      owner.statusLog.logErr(emsg);
    }
  }

  public void onLogStartLocal(ObjectEvent e)
  {
    if (owner.statusLog != null)
    {
      String emsg = e.toString();
      owner.statusLog.logStart(emsg);
    }
  }

  public void onLogEndLocal(ObjectEvent e)
  {
    if (owner.statusLog != null)
    {
      String emsg = e.toString();
      owner.statusLog.logEnd(emsg);
    }
  }

  public void onInterruptedByJob(ObjectEvent e)
  {
    owner.interrupted = true;
    owner.appendToFile(owner.statusDir, "interrupted", owner.getStatus("job"));
  }

}
