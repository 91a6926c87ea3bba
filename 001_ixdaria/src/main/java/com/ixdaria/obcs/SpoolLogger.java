/*
 * Forwards each backup event's text to the owner's output listener, with info events as output and
 * error events as errors.
 */
package com.ixdaria.obcs;

class SpoolLogger extends BackupEventAdapter {
    private final BackupSetScheduler owner;

    SpoolLogger(BackupSetScheduler owner) {
        this.owner = owner; // init owner
    }

    public void onInfo(BackupInfo info) {
        owner.printOutput(info.toString(), owner.outputListener);
    }

    public void onError(BackupInfo info) {
        owner.printError(info.toString(), owner.outputListener);
    }
}
