/*
 * Queues BackupSpoolJob requests and, on each periodic run, spools at most one of them through the
 * owning DbBackupSetScheduler. It then releases that job so a thread blocked in its await resumes.
 * Jobs enter through addInstruction. While the owner is paused or stopped, nothing is taken from
 * the queue and jobs wait there.
 */
package com.ixdaria.obcs;

class DbSpoolController extends com.ixdaria.afc.util.PeriodicTask
{
  private TaskQueue spoolQueue;
  
  private final DbBackupSetScheduler owner;
  
  public DbSpoolController(DbBackupSetScheduler owner)
  {
    super(1000);
    this.spoolQueue = new LinkedTaskQueue();
    this.owner = owner;
  }
  
  public void doAction()
  {
    String source = "SpoolController.doAction";
    
    if (owner.paused || owner.stopped)
    {
      return;
    }
    
    if (spoolQueue.isEmpty()) 
    {
      return;
    }
    
    BackupSpoolJob spoolJob = (BackupSpoolJob)spoolQueue.poll();
    String databaseName = spoolJob.getDatabaseName();
    String backupSetName = spoolJob.getBackupSetName();
    
    try
    {
      try
      {
        // release runs in finally so the waiting thread is woken even when spoolData throws; that
        // error is then logged against the backup set.
        owner.spoolData(backupSetName, databaseName);
      }
      finally 
      {
        spoolJob.release();
      }
    }
    catch (Exception ex)
    {
      owner.logError("[DBBackupSetScheduler.SpoolController] Error='" + ex.getMessage() + "'",
        source, backupSetName);
    }
  }
  
  public void addInstruction(BackupSpoolJob spoolJob)
  {
    String source = "SpoolController.addSpoolInstruction";
    
    try
    {
      // If put is interrupted, the job is never queued, so it is released in the catch block.
      spoolQueue.put(spoolJob);
    }
    catch (InterruptedException ex)
    {
      owner.logError("[DBBackupSetScheduler.SpoolController.addSpoolInstruction] Error='" + ex.getMessage() + "'",
        source, spoolJob.getBackupSetName());
      spoolJob.release();
      // Restores the interrupt flag so the caller still sees the interruption.
      Thread.currentThread().interrupt();
    }
  }
}
