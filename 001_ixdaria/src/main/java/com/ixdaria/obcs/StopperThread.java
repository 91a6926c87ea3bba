package com.ixdaria.obcs;

import java.util.Iterator;
import java.util.Map;
import com.ixdaria.afc.util.Gate;

/**
 * Waits on a stopper for a given time, then removes it from the scheduler and,
 * when no stopper is left, stops the running backup.
 */
public class StopperThread extends Thread
{

	private long timeoutMillis;
	private Gate stopper = new Gate();
	private final AbstractBSetScheduler outer;

	public StopperThread(
			AbstractBSetScheduler outer, long timeoutMillis, Gate stopper)
	{
		super();
		this.outer = outer;
		this.timeoutMillis = timeoutMillis;
		this.stopper = stopper;
	}

	public void run()
	{

		// hold the stopper by
		// specific time or until it is broken
		stopper.await(this.timeoutMillis);

		// clean up the hmStopper if
		// current stopper is still in the holder
		if (this.outer.activeStoppers.containsValue(this.stopper)) {
			// Searched by value because the key is the listener's toString(), which this thread
			// does not hold.
			for (Iterator it = this.outer.activeStoppers
				.entrySet()
				.iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String id = (String) entry.getKey();
				Gate holdStopper = (Gate) entry.getValue();
				if (this.stopper.equals(holdStopper)) {
					if (AbstractBSetScheduler.debugEnabled) System.out
						.println("hmStopper remove " + id);
					this.outer.activeStoppers.remove(id);
					// The loop stops right after the removal, so the iterator is not used after
					// the map changes.
					break;
				}
			}
		}

		// reset all status in IPC
		if (this.outer.activeStoppers.isEmpty()) {
			if (AbstractBSetScheduler.debugEnabled) System.out
				.println("hmStopper is empty");

			int i = 0;
			while (this.outer.ipcClient.isRunning() && i < 10) {
				try {
					if (AbstractBSetScheduler.debugEnabled) System.out
						.println("bsIpc setStop");
					this.outer.ipcClient.setStop("SCHEDULER");
					i++;
				} catch (Exception e) {
					// this is to force ipcClient
					// to reset the status
					this.outer.ipcClient.reset();
				}
			}
		}
	}
}
