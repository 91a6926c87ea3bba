/**
 * Shutdown hook that asks the scheduler to stop, ending its main loop.
 */
class ShutdownHookThread extends Thread
{
	private final obcs scheduler;

	ShutdownHookThread(obcs aScheduler, String realName)
  {
		super(realName);
		scheduler = aScheduler;
  }

	public void run()
  {
		obcs.requestStop(scheduler);
  }
}
