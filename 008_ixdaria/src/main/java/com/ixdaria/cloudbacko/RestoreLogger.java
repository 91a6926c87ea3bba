/*
 * Logging callbacks with an optional prefix, error and elapsed-time reporting, plus isRunning,
 * which reports the restore's run state.
 */
package com.ixdaria.cloudbacko;

public abstract interface RestoreLogger
{
	void logDebug(String message);

	void logInfo(String message, String feature);

	void logMessage(String message, Object prefix);

	void logError(String message, Throwable error, Object prefix);

	long logElapsed(String message, long start, Object prefix);

	boolean isRunning();
}
