package com.ixdaria.gwsbackup;

/**
 * Receives the log lines of a service.
 */
public interface LogListener
{
	void info(String s);

	void debug(String s);

	void error(String s);
}
