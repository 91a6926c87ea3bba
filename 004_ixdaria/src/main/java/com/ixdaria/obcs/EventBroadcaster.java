package com.ixdaria.obcs;

import java.util.Collection;

/**
 * A class that broadcasts process events.
 * 
 */
public class EventBroadcaster extends ListenerList {
    /**
     * Notifies registered listeners for the process standard output.
     * @param output the output.
     */
    public void broadcastOutput(Object output) {
        // Every listener in one broadcast receives the same event object.
        ProcessEvent e = new ProcessEvent(this, output);
        
        // This is an unchecked cast, so every registered listener must be a ProcessListener or the
        // loop throws ClassCastException.
        for (ProcessListener l : (Collection<ProcessListener>) getListeners()) {
            l.onOutput(e);
        }
    }
    
    /**
     * Notifies registered listeners for the process error output.
     * @param error the error output.
     */
    public void broadcastError(Object error) {
        ProcessEvent e = new ProcessEvent(this, error);
        
        for (ProcessListener l : (Collection<ProcessListener>) getListeners()) {
            l.onError(e);
        }
    }
}
