/*
 * Runnable that relays a process's standard output as output events and then settles the exit
 * status. When the caller waits itself (waitForExit true), it only peeks at the exit value and
 * leaves exit reporting to the caller. Otherwise it blocks on waitFor, fires the exit event and
 * closes WinProcess handles itself.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.WinProcess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class ProcessOutputReader implements Runnable
{
    final Process process;
    final CommandEventSource listener;
    /**
     * Mirrors ProcessRunner's wait flag: true means the runner waits and fires the exit event, so
     * this reader must not.
     */
    final boolean waitForExit;

    ProcessOutputReader(Process process, CommandEventSource listener, boolean waitForExit)
    {
        this.process = process;
        this.listener = listener;
        this.waitForExit = waitForExit;
    }

    public void run()
    {
        InputStream in = process.getInputStream();
        if (in == null)
            return;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try
        {
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                if (listener != null)
                    listener.fireOutput(line);
            }
        }
        catch (Exception e)
        {
            // Any exception, not just an IOException, ends the read loop and is reported as output
            // only when stream errors are not suppressed.
            if (!SystemFlags.SUPPRESS_STREAM_ERRORS)
            {
                if (listener != null)
                    listener.fireOutput("[" + e.toString() + "] " + e.getMessage());
            }
        }
        finally
        {
            // In no-wait mode the process end is awaited; -1 is reported if the exit value cannot be read.
            int exitValue = -1;
            try
            {
                // exitValue throws if the process is still running; the throw is caught and -1
                // remains, but in this mode the value is not reported anyway.
                exitValue = waitForExit ? process.exitValue() : process.waitFor();
            }
            catch (Exception e)
            {
            }
            if (!waitForExit)
            {
                if (listener != null)
                    listener.fireExit(new Integer(exitValue));
                try
                {
                    // Only a WinProcess has its handles closed here; a close failure is sent as an
                    // output line.
                    if (process instanceof WinProcess)
                    {
                        WinProcess wp = (WinProcess) process;
                        wp.closeHandles();
                    }
                    ;
                }
                catch (IOException e)
                {
                    if (listener != null)
                        listener.fireOutput("[" + e.toString() + "] " + e.getMessage());
                }
            }
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                if (listener != null)
                    listener.fireOutput("[" + e.toString() + "] " + e.getMessage());
            }
        }
    }
}
