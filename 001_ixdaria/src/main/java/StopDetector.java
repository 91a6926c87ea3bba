/*
 * This thread monitors whether it should stop
 */
class StopDetector
    extends Thread
{

  private final obcs scheduler;

  StopDetector(obcs scheduler, String name)
  {
    super(name);
    this.scheduler = scheduler;
  }

  @Override
  public void run()
  {
    // Polls the lock's stop request every 2000 ms, then calls requestStop so the main loop ends.
    do {
      scheduler.getSleeper().await(2000L);
    }
    while (!scheduler.getLock().isStopRequested());

    scheduler.requestStop();
  }
  
}
