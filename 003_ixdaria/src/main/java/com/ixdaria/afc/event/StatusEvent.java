package com.ixdaria.afc.event;

/** A status change with its message. */
public class StatusEvent
{
	public int status = -1;
	public String message = "";

	public int getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}
}
