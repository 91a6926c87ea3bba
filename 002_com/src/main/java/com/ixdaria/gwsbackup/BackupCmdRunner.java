package com.ixdaria.gwsbackup;

/**
 * Worker loop that starts queued GWS sub-commands.
 *
 * <p>The runner polls the parent command's sub-command controller. When capacity
 * permits, it asks the controller for the next sub-command and hands it to the
 * parent's executor.</p>
 */
class BackupCmdRunner implements Runnable {

    /**
     * Parent GWS backup command whose controller is polled.
     */
    final BackupGwsCmd cmd;

    /**
     * Creates a runner for the given GWS backup command.
     *
     * @param cmd the parent GWS backup command
     */
    BackupCmdRunner(BackupGwsCmd cmd) {
        this.cmd = cmd;
    }

    /**
     * Dispatches sub-commands until the parent command is aborted, or until it is
     * set to stop when idle and no work is pending.
     *
     * <p>Exceptions from a single poll are logged and the loop continues.</p>
     */
    @Override
    public void run() {
        // The loop ends only on abort, or when stopWhenIdle is set and no work is pending. Without
        // stopWhenIdle it keeps polling while idle.
        while (!cmd.isAborted()) {
            // Once stopWhenIdle is set, keep running only while work is pending
            if (cmd.stopWhenIdle && !cmd.subCmdController.hasPendingWork(cmd)) {
                break;
            }

            try {
                if (!cmd.subCmdController.hasCapacity(cmd)) {
                    // No capacity yet, wait and check again
                    Thread.sleep(2000);
                    continue;
                }

                com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd subCmd = cmd.subCmdController.nextSubCmd(cmd);
                // If cannot get sub-cmd to run, just wait and try again.
                if (subCmd == null) {
                    Thread.sleep(2000);
                    continue;
                }

                // onSubCmdStarted runs only when execute returns normally. An exception here skips
                // it and goes to the catch blocks.
                cmd.executor.execute(subCmd, "");
                cmd.subCmdController.onSubCmdStarted();
            }
            catch (com.ixdaria.obx.core.backup.file.SubCmdException se) {
                // Ignored; the loop polls again
            }
            catch (Exception e) {
                cmd.eventNotifier.fireLogErrorEvent(DebugLog.format(e, com.ixdaria.obx.core.action.backup.file.BackupFileConst.SUB_CMD_ERROR));
            }
        }

        try {
            // Before finished is set, waits on the executor for this command. An interrupt cuts
            // the wait short, but finished is still set to true.
            cmd.executor.waitFor((Object) cmd);
        }
        catch (InterruptedException e) {
            // Ignore
        }

        cmd.finished = true;
    }

}
