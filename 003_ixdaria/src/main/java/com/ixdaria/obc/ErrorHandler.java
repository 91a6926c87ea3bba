/*
 * Contract for reporting, clearing and formatting ErrorDetail values, logging named events with a
 * mode, and an enabled check.
 */
package com.ixdaria.obc;

/**
 * Receives, clears and formats error details.
 */
public interface ErrorHandler {
    public void reportError(ErrorDetail detail);

    public void clearError(ErrorDetail detail);

    public String formatError(ErrorDetail detail);

    public void logEvent(String name, int mode);

    public boolean isEnabled();
}
