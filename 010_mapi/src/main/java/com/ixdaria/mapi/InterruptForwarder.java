/*
 * Receives an interrupt on any destination event of its BackupSetTask and re-fires it on every
 * destination event, so a single interrupt reaches all destinations of the run.
 */
package com.ixdaria.mapi;

import com.ixdaria.afc.event.BackupSetEventAdapter;
import com.ixdaria.afc.event.InterruptSource;

import java.util.Iterator;

class InterruptForwarder extends  BackupSetEventAdapter {
	
	final BackupSetTask owner;

	InterruptForwarder(BackupSetTask owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public synchronized void onInterrupted(InterruptSource e) {
		String reason = e.toString();
		for (Iterator ite = owner.destinationEvents.iterator(); ite.hasNext(); ) {
			DestinationTarget t = (DestinationTarget) ite.next();
			// A SCHEDULER reason is sent as a scheduler interruption; every other reason as a user
			// interruption.
			if ("SCHEDULER".equals(reason)) {
				t.getEvent().fireInterruptedBySchedulerEvent(reason);
			} else {
				t.getEvent().fireInterruptedByUserEvent(reason);
			}
		}
	}
}
