/*
 * Samples a ProgressChecksumStream on each tick of a PeriodicTask constructed with 500. It
 * forwards the growth in compressed and read byte counts for the owner's current file to
 * statsUpdater, and on finish it counts one new object for that file.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.util.PeriodicTask;
import com.ixdaria.obc.ProgressChecksumStream;

class SpeedSampler extends PeriodicTask
{
    private final BackupRequestTask owner;

    private ProgressChecksumStream stats;

    private long lastFirst = 0L;

    private long lastSecond = 0L;

    public SpeedSampler(BackupRequestTask owner, ProgressChecksumStream stats)
    {
        super(500L);

        this.owner = owner;

        this.stats = stats;
    }

    protected void onInterval()
    {
        // Report only the growth since the previous sample
        long first = stats.getCompressedBytes();
        long second = stats.bytesRead();
        long firstDelta = first - lastFirst;
        long secondDelta = second - lastSecond;
        owner.statsUpdater.addTransfer(owner.currentFile, firstDelta, secondDelta);
        // Both baselines start at 0, so the first tick reports full totals: totals of 1600 and
        // then 2200 report 1600 and then 600.
        lastFirst = first;
        lastSecond = second;
    }

    protected void onFinish()
    {
        owner.statsUpdater.countNewObject(owner.currentFile);
    }
}
