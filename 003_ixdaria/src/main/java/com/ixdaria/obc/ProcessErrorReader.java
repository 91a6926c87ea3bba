/*
 * Runnable that reads a process's error stream line by line and fires each line as an error event
 * until the stream ends.
 */
package com.ixdaria.obc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class ProcessErrorReader implements Runnable {

    final Process process;

    final CommandEventSource listener;

    ProcessErrorReader(Process process, CommandEventSource listener) {
        this.process = process;
        this.listener = listener;
    }

    public void run() {
        InputStream in = process.getErrorStream();
        // Nothing is read or reported when the process has no error stream.
        if (in == null)
            return;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // With a null listener, lines are still read but discarded.
                if (listener != null)
                    listener.fireError(line);
            }
        }
        catch (IOException e) {
            // Read failures are reported only when SUPPRESS_STREAM_ERRORS is off, whereas close
            // failures below are always reported.
            if(!SystemFlags.SUPPRESS_STREAM_ERRORS){
	            if (listener != null)
	                    listener.fireError("[" + e.toString() + "] " + e.getMessage());
            }
        }
        finally {
            try {
                reader.close();
            }
            catch (IOException e) {
                if (listener != null)
                    listener.fireError("[" + e.toString() + "] "
                            + e.getMessage());
            }
        }
    }
}
