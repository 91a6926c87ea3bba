package com.ixdaria.obcs;

/**
 * Receives the log lines of a scheduler.
 */
public interface OutputListener
{
    void onMessage(String message);

    void onError(String message);

    void print(String message);
}
