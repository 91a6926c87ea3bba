/*
 * Carries one spool request, a backup set name and a database name, and lets a thread block until
 * that request is handled. release sets done and calls notify under the private lock; await waits
 * on the same lock until done is true.
 */
package com.ixdaria.obcs;

class BackupSpoolJob
{
  private final DbBackupSetScheduler owner;
  
  private Object lock;
  
  public boolean done;
  
  private String backupSetName;
  
  private String databaseName;
  
  private String jobType;
  
  public BackupSpoolJob(DbBackupSetScheduler owner, String jobType, String backupSetName, String databaseName)
  {
    this.owner = owner;
    this.lock = new Object();
    this.done=false;
    this.jobType = jobType;
    this.backupSetName = backupSetName;
    this.databaseName = databaseName;
    
    // A null or empty database name becomes DATABASE.
    if (this.databaseName == null || "".equals(this.databaseName))
    {
      this.databaseName = "DATABASE";
    }
  }
  
  public void release()
  {
    synchronized (lock)
    {
      done = true;
      lock.notify();
    }
  }
  
  public void await() throws InterruptedException
  {
    synchronized (lock)
    {
      // Loops on done rather than waiting once, so a spurious wakeup does not end the wait early.
      while (!done)
      {
        lock.wait();
      }
    }
  }
  
  public String getDatabaseName()
  {
    return this.databaseName;
  }
  
  public String getBackupSetName()
  {
    return this.backupSetName;
  }
}
