/*
 * Enforces a backup run's end time: it sleeps until the timeout passes or its Sleeper is woken,
 * then removes its own entry from the scheduler's shared stoppers map. Only when the map is then
 * empty, so no other run still has a pending deadline, does it ask a scheduler-started backup to
 * stop.
 */
package com.ixdaria.obcs;

import java.util.Iterator;
import java.util.Map;

public class BackupStopperThread extends Thread {
	private long timeoutMillis;
	private Sleeper stopper = new Sleeper();
	private final AbstractBackupSetScheduler scheduler;
	
	public BackupStopperThread(AbstractBackupSetScheduler scheduler, long timeoutMillis, Sleeper stopper) {
		super();
		this.scheduler = scheduler;
		this.timeoutMillis = timeoutMillis;
		this.stopper = stopper;
	}

	public void run() {
		this.stopper.sleep(this.timeoutMillis);
		// Matched by value because the key is the listener's toString() text, which this thread
		// does not hold.
		if (this.scheduler.stoppers.containsValue(this.stopper)) {
			for (Iterator itr = this.scheduler.stoppers.entrySet().iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				String key = (String) entry.getKey();
				Sleeper wait = (Sleeper) entry.getValue();
				if (this.stopper.equals(wait)) {
					if (AbstractBackupSetScheduler.debug) {
					System.out.println("hmStopper remove " + key);
					}
					this.scheduler.stoppers.remove(key);
					break;
				}
			}
		}
		
		// kill the backup job if hashmap is empty
		if (this.scheduler.stoppers.isEmpty()) {
			if (AbstractBackupSetScheduler.debug) {
			System.out.println("hmStopper is empty");
			}
			// only stop a backup job that the scheduler is running
			if (this.scheduler.isBackupRunning()) {
				this.scheduler.requestStop();
			}
		}
	}
}
