/*
 * Relays each output and error event from a watched process to the owning scheduler, which writes
 * its text through its logger.
 */
package com.ixdaria.obcs;

class UploadLogListener extends ProcessListenerAdapter {
    private final AbstractBackupSetScheduler owner;

    UploadLogListener(AbstractBackupSetScheduler bss) {
        owner = bss;
    }

    public void onOutput(ProcessEvent strMsg) {
        owner.writeOutput(strMsg.toString(), owner.logger);
    }

    public void onError(ProcessEvent strMsg) {
        owner.writeError(strMsg.toString(), owner.logger);
    }
}
