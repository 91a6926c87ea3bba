/*
 * Runs spool work on a periodic loop. Instructions queued by addSpoolInstruction are taken in
 * doAction and spooled through the owning scheduler. Each instruction is then signaled so that a
 * thread awaiting it can proceed.
 */
package com.ixdaria.obcs;

class SpoolController extends com.ixdaria.afc.util.PeriodicTask {
	private InstructionQueue queue;
    private final BackupSetScheduler owner;

	public SpoolController(BackupSetScheduler owner) {
		super(1000);  // set loop period
		this.queue = new BlockingInstructionQueue();
		this.owner = owner; // init owner
	}

	public void doAction() {	
		String method = "SpoolController.doAction";

		// While the scheduler is paused or shutting down, queued instructions stay in place until
		// a later tick.
		if (BackupSetScheduler.isPaused(owner) || BackupSetScheduler.isShutdownRequested(owner)) {
			return;
		}
		
		try {
			if (queue.isEmpty()) {
				return;
			}
			
			// Each tick handles at most one instruction.
			BackupInstruction ins = (BackupInstruction) queue.take();
			String jobType = ins.getSessionId();
			String timestamp = ins.getTimestamp();
			
			try {
				BackupSetScheduler.spool(owner, timestamp, jobType);
			} finally {
				// Signaling in finally releases waiters even when spool throws.
				ins.signal();
			}
		} catch (Exception e) {
			String err = new StringBuffer().append("[DBBackupSetScheduler.SpoolController] Error='")
				.append(e.getMessage())
				.append("'")
				.toString();

            owner.logErrorMessage(err, method);
		}
	}

	
	public void addSpoolInstruction(BackupInstruction ins) {
		String method = "SpoolController.addSpoolInstruction";
		
		try {
			queue.put(ins);
		} catch (InterruptedException e) {
			String err = new StringBuffer().append("[DBBackupSetScheduler.SpoolController.addSpoolInstruction] Error='")
				.append(e.getMessage())
				.append("'")
				.toString();

            owner.logErrorMessage(err, method);
			// The instruction was never queued, so it is signaled here to stop its waiters from
			// blocking forever, and then the interrupt flag is restored.
			ins.signal();
			Thread.currentThread().interrupt();
		}
	}
}
