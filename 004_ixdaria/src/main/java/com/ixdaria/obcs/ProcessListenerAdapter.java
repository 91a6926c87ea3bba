package com.ixdaria.obcs;

/**
 * An adapter that implements the ProcessListener interface with empty
 * methods.
 * 
 */
public abstract class ProcessListenerAdapter implements ProcessListener {
    /**
     * Empty implementation.
     */
    public void onOutput(ProcessEvent e) {
    }
    
    /**
     * Empty implementation.
     */
    public void onError(ProcessEvent e) {
    }
}
