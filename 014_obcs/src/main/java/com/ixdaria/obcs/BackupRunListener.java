/*
 * Receives events from a launched backup run and passes info and error messages, in their string
 * form, to the scheduler's logger. On finish it stops any StopSignal that runBackup registered
 * under this listener's string key, then logs completion.
 */
package com.ixdaria.obcs;

class BackupRunListener extends AbstractListener
{
  private final BaseBSetScheduler scheduler;
  
  private final String backupSetName;
  
  BackupRunListener(BaseBSetScheduler scheduler, String backupSetName)
  {
    super();
    this.scheduler = scheduler;
    this.backupSetName = backupSetName;
  }

  public void onInfo(LogEvent event)
  {
    scheduler.logInfo(event.toString(), scheduler.logger);
  }

  public void onError(LogEvent event)
  {
    scheduler.logError(event.toString(), scheduler.logger);
  }

  public void onFinish(LogEvent event)
  {
    // The key matches the one runBackup used with stoppers.put. Manual or undeadlined runs never
    // register one, so the result is null.
    StopSignal stopper = (StopSignal) scheduler.stoppers.get(this.toString());
    
    if (stopper != null)
    {
      stopper.stop();
    }
    
    scheduler.logInfo("Finished running backup", 
      "BasicBSetScheduler.runBackup", backupSetName);
  }
}
