/*
 * Listener that LotusNotesBackup registers while archiving; each of the four job events handled
 * here, creating, starting, started or aborted, sets the shared static cancelled flag, so the
 * running walk stops at its next check.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

class NotesBackupListener extends EventListenerAdapter
{
    private final LotusNotesBackup owner;
    
    
    NotesBackupListener(LotusNotesBackup owner)
    {
        super();
        
        this.owner = owner;
    }


    public void onJobCreating(ObjectEvent e)
    {
        LotusNotesBackup.setCancelled(true);
    }


    public void onJobStarting(ObjectEvent e)
    {
        LotusNotesBackup.setCancelled(true);
    }


    public void onJobAborted(ObjectEvent e)
    {
        LotusNotesBackup.setCancelled(true);
    }


    public void onJobStarted(ObjectEvent e)
    {
        LotusNotesBackup.setCancelled(true);
    }

}
