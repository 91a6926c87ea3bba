/*
 * All three callbacks act alike, so stop, cancel and terminate have the same effect on a running
 * Oracle backup.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

// Marks the engine as cancelled and kills a running copy process
class ProcessStopListener extends EventListenerAdapter
{
    private final OracleDBBackupEngine2 engine;
    
    ProcessStopListener( OracleDBBackupEngine2 engine )
    {
        this.engine = engine;
    }

    public void onStop( ObjectEvent event )
    {
        // The flag is set whether or not a copy is running.
        OracleDBBackupEngine2.setCancelled( engine, true );
        // The process is destroyed only while the copy thread is alive; it is the one
        // NativeFileCopier stored on the engine.
        if( OracleDBBackupEngine2.getCopyThread( engine ).isAlive() )
            OracleDBBackupEngine2.getProcess( engine ).destroy();
    }
    
    public void onCancel( ObjectEvent event )
    {
        OracleDBBackupEngine2.setCancelled( engine, true );
        if( OracleDBBackupEngine2.getCopyThread( engine ).isAlive() )
            OracleDBBackupEngine2.getProcess( engine ).destroy();
    }
    
    public void onTerminate( ObjectEvent event )
    {
        OracleDBBackupEngine2.setCancelled( engine, true );
        if( OracleDBBackupEngine2.getCopyThread( engine ).isAlive() )
            OracleDBBackupEngine2.getProcess( engine ).destroy();
    }
}
