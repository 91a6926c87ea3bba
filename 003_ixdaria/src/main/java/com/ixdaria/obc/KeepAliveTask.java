/*
 * While the owning connection is open, periodically runs a shell command through its exec and
 * discards any failure, so an idle session still sees traffic.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.PeriodicTask;

class KeepAliveTask extends PeriodicTask {
	final SecshConnection owner;

	KeepAliveTask(SecshConnection owner, long lDelay) {
		super(lDelay);
		this.owner = owner;
	}

	@Override
	public void execute() {
		if (owner.closed)
			return;

		try {
			// a harmless command keeps the session alive
			owner.exec("ls /");
		} catch (Throwable t) {
		}
	}
}
