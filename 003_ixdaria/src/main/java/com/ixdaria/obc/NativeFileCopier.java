/*
 * Copies one file in a background thread by running the operating system's copy command: "cmd.exe
 * /C copy /Y" on Windows and "cp -f" elsewhere. The started Process is stored on the engine, where
 * ProcessStopListener can destroy it. After draining the output and waiting for exit, the thread
 * compares source and destination lengths and stamps the destination with the current time. Any
 * failure is reported through the engine's event object rather than thrown, since run cannot throw
 * checked exceptions.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class NativeFileCopier extends Thread
{
    private final String sourcePath;
    private final File sourceFile;
    private final String destPath;
    private final File destFile;
    private final OracleDBBackupEngine2 engine;
    
    NativeFileCopier( OracleDBBackupEngine2 engine, String sourcePath, File sourceFile, String destPath, File destFile )
    {
        this.engine = engine;
        this.sourcePath = sourcePath;
        this.sourceFile = sourceFile;
        this.destPath = destPath;
        this.destFile = destFile;
    }

    public void run()
    {
        File srcFile = new File( sourcePath );
        // A missing source ends the thread quietly, with no event fired.
        if( !srcFile.exists() )
            return;

        if( (this.sourceFile == null) )
            return;

        if( !sourceFile.exists() )
            FileUtil.mkdirs( sourceFile, true );
        

        boolean bWindows = Platform.OS_NAME.startsWith( "Windows" );
        String cmd[] = { 
                        "cmd.exe", 
                        "/C",
                        "copy", 
                        "/Y", 
                        sourcePath, 
                        destPath 
                       };
        String cmd2[] = {
                         "cp", 
                         "-f", 
                         sourcePath, 
                         destPath 
                        };
        
        InputStream is = null;
        try
        {
            if( OracleDBBackupEngine2.isDebug() )
            {
                System.out.println("[copyDBFileNative] Execute cmd :");
                System.out.print(cmd);
                System.out.println(" ");
            }
          
            // The process is stored before any reading, so a stop request can reach it at once.
            OracleDBBackupEngine2.setProcess( engine,
                                            ( bWindows )?Runtime.getRuntime().exec(cmd):
                                                Runtime.getRuntime().exec(cmd2));
            // The engine's process object is locked while its output is read and the copy is
            // checked.
            synchronized( OracleDBBackupEngine2.getProcess( engine ) )
            {
                is = new BufferedInputStream( OracleDBBackupEngine2.getProcess( engine ).getInputStream() );
                try
                {
                    // Reading to end of stream keeps the child from stalling on a full output
                    // pipe; the bytes read are discarded.
                    int nIndex = 0;
                    byte ioBuf[] = new byte[ 512 ];
                    // drain the process output until it ends
                    while ( ( nIndex = is.read( ioBuf ) ) != -1 );
                }
                finally
                {
                    // Closing the streams and waiting in finally makes the process exit before the
                    // lengths are compared, even if reading failed.
                    is.close();
                    OracleDBBackupEngine2.getProcess( engine ).getErrorStream().close();
                    OracleDBBackupEngine2.getProcess( engine ).getOutputStream().close();
                    OracleDBBackupEngine2.getProcess( engine ).waitFor();
                }

                // The exit code is not read; equal lengths are the only check on the copy's
                // result.
                if( srcFile.length() != destFile.length() )
                    throw new IOException( "Destination file length doesn't match source file length" );
                
                // The destination gets the time of the copy, not the source's modification time.
                destFile.setLastModified( System.currentTimeMillis() );
            }
        }
        catch ( Exception e )
        {
            // The backup event carries status -1 and an empty file name, and the same text also
            // goes to the error log.
            String strError = "[OracleDBBackupEngine.copyDBFileNative] Error copying '" + 
            sourcePath + "' to '" + destPath + "'. Error=" 
            + e.getMessage();
            FileStatusEvent stts = new FileStatusEvent();
            stts.message = strError;
            stts.fileName = "";
            stts.status = -1;
            OracleDBBackupEngine2.getEvent( engine ).fireLogBackupEvent(stts);
            OracleDBBackupEngine2.getEvent( engine ).fireLogErrorEvent( strError );
        }
    }

}
