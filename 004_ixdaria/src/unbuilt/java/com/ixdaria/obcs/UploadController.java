/*
 * Periodic worker that uploads queued instructions through the owning scheduler, each only after
 * its spool step has signalled. Paired with SpoolController, which signals after spooling, uploads
 * follow the queue order.
 */
package com.ixdaria.obcs;

class UploadController extends PeriodicWorker {
    private WorkQueue        queue = new LinkedWorkQueue();

    private final BackupSetScheduler owner;

    public UploadController(BackupSetScheduler bss) {
        super(10000);

        owner = bss;
    }

    public void processNext() {
        String funcName = "UploadController.doAction";

        // Unlike the spool side, one call keeps working until the queue is empty, the scheduler is
        // paused or stopped, or an error occurs.
        while (!queue.isEmpty()) {
            if (BackupSetScheduler.isPaused(owner) || BackupSetScheduler.isStopped(owner)) return;

            SpoolInstruction inst = (SpoolInstruction) queue.take();

            try {
                // Blocks this worker until the spooler signals. The state is checked again
                // afterwards because the scheduler may have paused or stopped during the wait, and
                // then the taken instruction is not uploaded.
                inst.await();
    
                if (BackupSetScheduler.isPaused(owner) || BackupSetScheduler.isStopped(owner)) return;
    
                BackupSetScheduler.upload(owner, inst.getName(), inst.getDbType());
            } catch (Exception e) {
                owner.logError(
                    "[DBBackupSetScheduler.UploadController] Error='" + e.getMessage() + "'",
                    funcName, inst.getName());

                // An error ends this call; the remaining instructions wait for the next run.
                return;
            }
        }
    }

    public void addInstruction(SpoolInstruction inst) {
        String funcName = "UploadController.addUploadInstruction";

        try {
            queue.put(inst);
        } catch (InterruptedException ie) {
            owner.logError(
                "[DBBackupSetScheduler.UploadController.addUploadInstruction] Error='" + ie.getMessage() + "'",
                funcName, inst.getName());
        }
    }
}
