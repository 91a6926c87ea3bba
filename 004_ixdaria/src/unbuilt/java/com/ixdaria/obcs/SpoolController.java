/*
 * Runs as a periodic worker that takes at most one spool instruction from its queue per
 * processNext call and spools it through the owning scheduler. Nothing is taken while the
 * scheduler is paused or stopped. Instructions arrive through addInstruction.
 */
package com.ixdaria.obcs;

class SpoolController extends PeriodicWorker {
    private WorkQueue        queue = new LinkedWorkQueue();

    private final BackupSetScheduler owner;

    public SpoolController(BackupSetScheduler bss) {
        super(1000);

        owner = bss;
    }

    public void processNext() {
        String funcName = "SpoolController.doAction";

        // Checked before taking, so a paused or stopped scheduler leaves instructions waiting in
        // the queue.
        if (BackupSetScheduler.isPaused(owner) || BackupSetScheduler.isStopped(owner)) return;
        if (queue.isEmpty()) return;

        SpoolInstruction inst = (SpoolInstruction) queue.take();

        String dbType = inst.getDbType();
        String name = inst.getName();

        try {
            // The inner finally signals even when spooling throws, so a thread blocked in await is
            // released either way; the outer catch then logs the error.
            try {
                BackupSetScheduler.spool(owner, name, dbType);
            } finally {
                inst.signal();
            }
        } catch (Exception e) {
            owner.logError(
                "[DBBackupSetScheduler.SpoolController] Error='" + e.getMessage() + "'",
                funcName, name);

        }
    }

    public void addInstruction(SpoolInstruction inst) {
        String funcName = "SpoolController.addSpoolInstruction";

        try {
            // If put is interrupted the instruction is only logged, so it is never spooled or
            // signalled.
            queue.put(inst);
        } catch (InterruptedException ie) {
            owner.logError(
                    "[DBBackupSetScheduler.SpoolController.addSpoolInstruction] Error='" + ie.getMessage() + "'",
                    funcName, inst.getName());
        }
    }
}
