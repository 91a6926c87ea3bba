package com.ixdaria.obcs;

/**
 * The user scheduler could not be set up (settings or profile); the daemon retries on its next reload.
 */
public class ScheduleInitException extends Exception
{
	public ScheduleInitException(String message)
	{
		super(message);
	}
}
