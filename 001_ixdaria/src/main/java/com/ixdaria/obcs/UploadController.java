package com.ixdaria.obcs;

/**
 * Drains the queue in order within one action, with a loop period of 10000. Each upload first
 * waits for its spool signal.
 */
class UploadController extends com.ixdaria.afc.util.PeriodicTask {
	private InstructionQueue queue;
    private final BackupSetScheduler owner;

	public UploadController(BackupSetScheduler owner) {
		super(10000);  // set loop period
		this.queue = new BlockingInstructionQueue();
		this.owner = owner; // init owner
	}

	public void doAction() {
		String method = "UploadController.doAction";

		try {
			while (true) {
				if (queue.isEmpty()) {
					return;
				}

				if (!(BackupSetScheduler.isPaused(owner) || BackupSetScheduler.isShutdownRequested(owner))) {
					BackupInstruction ins = (BackupInstruction) queue.take();

					// Blocks this thread until spooling of the same instruction has ended.
					ins.await();  // wait till the instruction signal is turned on

					// Checked again after the wait; an instruction released during pause or
					// shutdown goes back on the queue.
					if (BackupSetScheduler.isPaused(owner) || BackupSetScheduler.isShutdownRequested(owner)) {
						queue.put(ins);
						return;
					}

					BackupSetScheduler.upload(owner, ins.getTimestamp(), ins.getSessionId());
				} else { // paused or shutdown requested
					return;
				}
			}
		} catch (Exception e) {
			String err = new StringBuffer().append("[DBBackupSetScheduler.UploadController] Error='")
				.append(e.getMessage())
				.append("'")
				.toString();

            owner.logErrorMessage(err, method);
		}
	}

	public void addUploadInstruction(BackupInstruction ins) {
		String method = "UploadController.addUploadInstruction";
		
		try {
			queue.put(ins);
		} catch (InterruptedException e) {
			String err = new StringBuffer().append("[DBBackupSetScheduler.UploadController.addUploadInstruction] Error='")
				.append(e.getMessage())
				.append("'")
				.toString();

            owner.logErrorMessage(err, method);
		}
	}
}
