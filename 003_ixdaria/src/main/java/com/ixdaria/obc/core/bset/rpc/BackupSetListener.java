/*
 * Connects backup-set events to a BackupSetDispatcher. Each of the three interrupt callbacks sets
 * the dispatcher's isStopped flag and wakes its SleepTimer, so any pending sleep in the dispatch
 * or retry loops ends early. onNoMoreRequest marks the dispatcher finished, so its loop exits once
 * the request queue is empty.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.ObjectEvent;

class BackupSetListener
    extends EventListenerAdapter
{
    private final BackupSetDispatcher dispatcher;

    BackupSetListener( BackupSetDispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    public void onInterruptedByUser( ObjectEvent event)
    {
        // The flag is set before the wake-up so the woken loop sees the stop on its next check.
        dispatcher.isStopped = true;
        BackupSetDispatcher.getWaiter( dispatcher).wakeUp();
    }

    public void onInterruptedBySystem( ObjectEvent event)
    {
        dispatcher.isStopped = true;
        BackupSetDispatcher.getWaiter( dispatcher).wakeUp();
    }

    public void onInterruptedByScheduler( ObjectEvent event)
    {
        dispatcher.isStopped = true;
        BackupSetDispatcher.getWaiter( dispatcher).wakeUp();
    }

    public void onNoMoreRequest( ObjectEvent event)
    {
        BackupSetDispatcher.setFinished( dispatcher, true);
    }

    private int lastBlockCount = -1;

    private int sampleCount = -1;

    public void onLogBackup( ObjectEvent oevt)
    {
        Object obj = oevt.getPayload();
        if( obj instanceof FileStatusEvent)
        {
            FileStatusEvent evt = ( FileStatusEvent) obj;

            lastBlockCount = evt.getCount();
        }
    }

}
