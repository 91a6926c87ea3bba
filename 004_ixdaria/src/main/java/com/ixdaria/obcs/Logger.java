package com.ixdaria.obcs;

/**
 * Log sink of the backup set schedulers.
 */
public interface Logger
{
	void info(String message);

	void error(String message);

	void log(String line);

	/** The watched backup job was stopped; status is the text of its stop file. */
	void stopped(String status);

	/** The watched backup job was stopped by the scheduler. */
	void stoppedByScheduler(String status);
}
