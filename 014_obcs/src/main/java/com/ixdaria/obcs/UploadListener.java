/*
 * Sends every info or error event, as its toString text, to the owning DbBackupSetScheduler's
 * logInfo or logError along with its logger.
 */
package com.ixdaria.obcs;

class UploadListener extends AbstractListener
{
  private final DbBackupSetScheduler scheduler;
  
  UploadListener(DbBackupSetScheduler scheduler)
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
