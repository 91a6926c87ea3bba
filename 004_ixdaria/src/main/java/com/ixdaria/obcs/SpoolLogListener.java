package com.ixdaria.obcs;

class SpoolLogListener extends ProcessListener {
    private final BackupSetScheduler owner;

    SpoolLogListener(BackupSetScheduler bss) {
        owner = bss;
    }

    public void logInfo(ProcessMessage strMsg) {
        owner.writeOutput(strMsg.toString(), owner.logger);
    }

    public void logError(ProcessMessage strMsg) {
        owner.writeError(strMsg.toString(), owner.logger);
    }
}
