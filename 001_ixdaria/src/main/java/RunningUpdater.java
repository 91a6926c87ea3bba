/*
 * This thread updates the time stamp of the lock such that other instance can determine 
 * if this instance is running normally.
 */
class RunningUpdater
    extends Thread
{
  
  private final obcs scheduler;
  
  RunningUpdater(obcs scheduler, String name)
  {
    super(name);
    this.scheduler = scheduler;
  }
  
  @Override
  public void run()
  {
    scheduler.getLock().resetState();

    do {
      scheduler.getSleeper().await(2000L);
      try {
        // Re-locks only when the running file is 60 seconds old or older, e.g. 61000 ms; errors
        // are ignored so the loop keeps going.
        if(System.currentTimeMillis() - scheduler.getLock().getRunningFile().lastModified() >= 60000L)
          scheduler.getLock().lockRunning();
      } catch (Exception ignored) {
        // ignored
      }
    }
    while (!scheduler.isFinished());

    // Reached only after runScheduler sets finished.
    scheduler.getLock().unlockStop();
    scheduler.getLock().unlockRunning();
  }
  
}
