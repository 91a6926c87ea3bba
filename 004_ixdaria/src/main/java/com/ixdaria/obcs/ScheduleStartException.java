package com.ixdaria.obcs;

/**
 * The user scheduler could not start its backup set schedulers.
 */
public class ScheduleStartException extends Exception
{
	public ScheduleStartException(String message)
	{
		super(message);
	}
}
