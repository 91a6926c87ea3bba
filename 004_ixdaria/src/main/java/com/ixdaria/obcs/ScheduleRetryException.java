package com.ixdaria.obcs;

/**
 * A passing failure (e.g. the backup server is not reachable); the daemon retries within seconds.
 */
public class ScheduleRetryException extends Exception
{
	public ScheduleRetryException(String message)
	{
		super(message);
	}
}
