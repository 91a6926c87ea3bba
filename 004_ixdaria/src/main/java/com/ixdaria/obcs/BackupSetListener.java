/*
 * Relays a launched backup's process events to its scheduler: output and error text go to the
 * scheduler's logger with stream prefixes, and on finish it wakes the stopper stored under this
 * listener's toString() key, ending that timeout early.
 */
package com.ixdaria.obcs;

class BackupSetListener
	extends ProcessEventHandler {
	
	private final String jobId;
	private final BasicBackupSetScheduler scheduler;
	
	BackupSetListener(BasicBackupSetScheduler scheduler, String jobId) {
		this.scheduler = scheduler;
		this.jobId = jobId;
	}
	
	public void onOutput(ProcessEvent e) {
		this.scheduler.writeOutput(e.toString(), this.scheduler.logger);
	}
	
	public void onError(ProcessEvent e) {
		this.scheduler.writeError(e.toString(), this.scheduler.logger);
	}
	
	public void onFinished(ProcessEvent e) {
		Sleeper s = (Sleeper) this.scheduler.stoppers.get(toString());
		if (s != null) {
			s.wakeUp();
		}
		
		this.scheduler.logInfo(
			"Finished running backup", "BasicBSetScheduler.runBackup", jobId
		);
	}
}
