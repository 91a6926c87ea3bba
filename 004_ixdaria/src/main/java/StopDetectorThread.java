/*
 * Polls the scheduler's instance lock every 2 seconds until a stop request is seen, then calls
 * requestStop, which lets runScheduler's main loop end.
 */
import com.ixdaria.obcs.SchedulerIpcFiles;
import com.ixdaria.obcs.Sleeper;

/** 
 * Waits for a stop request and then stops the scheduler. 
 */
class StopDetectorThread extends Thread
{
	private final obcs scheduler;

	StopDetectorThread(obcs aScheduler, String realName)
  {
		super(realName);
		scheduler = aScheduler;
  }

	public void run()
  {
		Sleeper sleeper = obcs.getSleeper(scheduler);
		SchedulerIpcFiles instanceLock = obcs.getInstanceLock(scheduler);
		
		// The first check happens only after the first 2-second sleep.
		do
		{
			sleeper.sleep(2 * 1000);
		}			while (!instanceLock.isStopRequested());
		
		obcs.requestStop(scheduler);
  }
}
