package com.ixdaria.obcs;

import java.util.EventListener;

/**
 * A listener interface for processes.
 */
public interface ProcessListener extends EventListener {
    /**
     * Invoked when process standard output is received.
     * @param e the process event.
     */
    public abstract void onOutput(ProcessEvent e);
    
    /**
     * Invoked when process error output is received.
     * @param e the process event.
     */
    public abstract void onError(ProcessEvent e);
}
