/*
 * Backup-set variant of the IPC thread. It places its IPC location in the work directory's
 * ipc/BackupSet folder, reports "BackupSetRunning" as its running status, and turns off the stop
 * reporting inherited from BackupIpcThread. Two static helpers work as a pair: one builds a
 * "[prefix][name]" tag, and the other parses such tags back out of a status string to classify
 * what is already running.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;

public class BackupSetIpcThread extends BackupIpcThread
{
    private static String threadName = "[Thread][BackupSetIpcThread]";
    private static String ipcPath = "ipc" + File.separator + "BackupSet";

    public BackupSetIpcThread( AppConfig cfg, String pid, BackupSetEvent event )
    {
        this( threadName, cfg, pid, event );
    }

    public BackupSetIpcThread( String threadName, AppConfig cfg, String pid, BackupSetEvent event )
    {
        // The IPC location resolves to <workDir>/ipc/BackupSet, joined with the platform's file
        // separator.
        this( threadName, new File( cfg.getWorkDir(), ipcPath ), pid, event );
    }

    public BackupSetIpcThread( String threadName, File ipcPathArg, String pid, BackupSetEvent event )
    {
        super( threadName, ipcPathArg, pid, event );
    }

    /**
     * Empty override, so a stop of this thread fires neither of the interrupt events that
     * BackupIpcThread would fire.
     */
    protected void onStopped() { }

    protected String getRunningStatus()
    {
        return "BackupSetRunning";
    }

    public static String buildThreadName( String prefix, String name )
    {
        return "[" + prefix + "]" + "[" + name + "]"; 
    }
    
    // status ends with "[type][name]"; an unparsable status counts as this job running
    public static BackupSkipResult parseRunningStatus( String msg, String typeStr, String nameStr )
    {
        try
        {
            if (msg != null && !"".equals( msg ))
            {
                // The job name is the text between the last '[' and the last ']'. For example,
                // "x[Daily][SetA]" gives the job "SetA".
                int indexJobStart = msg.lastIndexOf( "[" );
                int indexJobEnd = msg.lastIndexOf( "]" );
                
                if ((indexJobStart != -1 || indexJobEnd != -1) && indexJobStart < indexJobEnd)
                {
                    String job = msg.substring( indexJobStart + 1, indexJobEnd );
                    
                    // A status that names this same job falls through to the default result.
                    if (!job.equals( nameStr ))
                    {
                        // The type is the last bracketed tag before the job tag. For
                        // "x[Daily][SetA]", typeMsg is "x[Daily]" and the type is "Daily". A
                        // matching typeStr gives BACKUP_SET_RUNNING_STATUS for SetA, and any other
                        // type gives OTHER_BACKUP_TYPE_RUNNING_STATUS.
                        String typeMsg = msg.substring( 0, indexJobStart );
                        
                        int indexTypeStart = typeMsg.lastIndexOf( "[" );
                        int indexTypeEnd = typeMsg.lastIndexOf( "]" );
                        
                        if ((indexJobStart != -1 || indexJobEnd != -1) && indexTypeStart < indexTypeEnd)
                        {
                            String jobType = typeMsg.substring( indexTypeStart + 1, indexTypeEnd );  
                            
                            if (jobType.equals( typeStr ))
                                return new BackupSkipResult( "BACKUP_SET_RUNNING_STATUS", job ); 
                            
                            return new BackupSkipResult( "OTHER_BACKUP_TYPE_RUNNING_STATUS", job );
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
        }  
        
        // Reached for a null or empty msg, for tags that cannot be used, for the same job name, or
        // after any exception. In each case nameStr itself is reported as the running job.
        return new BackupSkipResult( "BACKUP_JOB_RUNNING_STATUS", nameStr );
    }

}
