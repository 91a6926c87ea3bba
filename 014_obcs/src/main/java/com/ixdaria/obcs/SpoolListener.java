/*
 * Passes each info and error event, in its string form, to the logInfo or logError of the
 * DbBackupSetScheduler given at construction, with that scheduler's logger.
 */
package com.ixdaria.obcs;

class SpoolListener extends AbstractListener
{
  private final DbBackupSetScheduler scheduler;
  
  SpoolListener(DbBackupSetScheduler scheduler)
  {
    super();
    this.scheduler = scheduler;
  }
  
  public void onInfo(LogEvent event)
  {
    scheduler.logInfo(event.toString(), scheduler.logger);
  }

  public void onError(LogEvent event)
  {
    scheduler.logError(event.toString(), scheduler.logger);
  }
}
