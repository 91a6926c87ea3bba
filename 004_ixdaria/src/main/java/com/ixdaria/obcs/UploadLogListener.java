package com.ixdaria.obcs;

class UploadLogListener extends ProcessListener {
    private final BackupSetScheduler owner;

    UploadLogListener(BackupSetScheduler bss) {
        owner = bss;
    }

    public void logInfo(ProcessMessage strMsg) {
        owner.writeOutput(strMsg.toString(), owner.logger);
    }

    public void logError(ProcessMessage strMsg) {
        owner.writeError(strMsg.toString(), owner.logger);
    }
}
