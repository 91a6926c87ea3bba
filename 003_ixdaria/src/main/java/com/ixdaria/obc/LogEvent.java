package com.ixdaria.obc;

/**
 * A log line of a restore (its type, "info", "warn" or "erro", and text), or the progress so far
 * (files and bytes done).
 */
public class LogEvent
{
	public String type;
	public String message;
	public long fileCount;
	public long byteCount;

	public LogEvent()
	{
	}

	public LogEvent(String type, String message)
	{
		this.type = type;
		this.message = message;
	}

	public String getType()
	{
		return type;
	}

	public String getMessage()
	{
		return message;
	}

	public String toString()
	{
		return message;
	}
}
