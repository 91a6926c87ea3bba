/*
 * Runs beside the scheduler after resetting the instance lock. Every 2 seconds it checks how long
 * ago the running file was last modified and calls releaseRunning once that reaches 60 seconds,
 * repeating until the scheduler reports finished.
 */
import com.ixdaria.obcs.SchedulerIpcFiles;
import com.ixdaria.obcs.Sleeper;

/** 
 * This class is to update the last modified time of the running file. 
 */
class RunningUpdaterThread extends Thread
{
	private final obcs scheduler;

	RunningUpdaterThread(obcs aScheduler, String realName)
  {
		super(realName);
		scheduler = aScheduler;
  }

	public void run()
  {
    Sleeper sleeper = obcs.getSleeper(scheduler);
    SchedulerIpcFiles instanceLock = obcs.getInstanceLock(scheduler);

    instanceLock.resetLocks();

    do
    {
      sleeper.sleep(2 * 1000);
      try
      {
      	long rfLastModified = instanceLock.getRunningFile().lastModified();
      	// Example: a file modified 61 000 ms ago gives 61 000 >= 60 000, so releaseRunning is
      	// called. Any exception, such as one from the lock or file access, is swallowed and the
      	// next round tries again.
      	if (System.currentTimeMillis() - rfLastModified >= 60 * 1000)
      	{
      		instanceLock.releaseRunning();
      	}
      }
      catch (Exception ex)
      {
      	// Do nothing
      }
    }while(!obcs.isFinished(scheduler));

    // These calls are reached only after runScheduler's finally block sets finished.
    instanceLock.requestStop();
    instanceLock.markRunning();
  }
}
