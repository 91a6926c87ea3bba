/*
 * Relays a database spool job's log events to the owning MySqlBackup's event channels and records
 * whether any error occurred. When the exit event arrives, the spool file is removed only if an
 * error was seen, so a failed spool leaves no partial file behind.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

import java.io.File;

class DbSpoolListener extends AbstractEventListener
{
    /**
     * Set by logError and never reset, so one error at any point in the run decides the deletion
     * at exit.
     */
    boolean     spoolFailed = false;
    private final String spoolName;
    private final File spoolFile;
    private final MySqlBackup owner;

    DbSpoolListener(MySqlBackup owner, String spoolName, File spoolFile)
    {
        this.owner = owner;
        this.spoolName = spoolName;
        this.spoolFile = spoolFile;
    }

    public void logInfo( ObjectEvent event )
    {
        String strLogInfoEnvent = event.toString();
        
        // With no event target the messages are dropped.
        if( owner.event != null )
        {
                owner.event.fireLogInfoEvent( strLogInfoEnvent );
                owner.event.fireLogLocalInfoEvent( strLogInfoEnvent );
                owner.event.fireLogServerInfoEvent( strLogInfoEnvent );
        }
    }

    public void logError( ObjectEvent event )
    {
        // The flag is set before the null check on the event target, so an error still counts when
        // nothing is logged.
        spoolFailed = true;

        String strLogErrorEnvent = event.toString();
        
        if( owner.event != null )
        {
			owner.event.fireLogHideInfoEvent( "DB_SPOOL_ERROR=" + spoolName );
			owner.event.fireLogErrorEvent( strLogErrorEnvent );
			owner.event.fireLogLocalErrorEvent( strLogErrorEnvent );
        }
    }

    // The exit of mysqldump.
    public void onEvent4( ObjectEvent event )
    {
        deleteSpoolFile( event );
    }

    public void deleteSpoolFile( ObjectEvent event )
    {
        // A successful spool keeps its file, and the result of delete is ignored.
        if( spoolFailed )
            spoolFile.delete();
    }
}
