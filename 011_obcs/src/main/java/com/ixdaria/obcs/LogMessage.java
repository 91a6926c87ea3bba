package com.ixdaria.obcs;

/**
 * A line for the backup log: the logged object, and whether it is shown to the user and kept
 * out of the log file.
 */
public class LogMessage
{
	private final Object message;
	private final boolean showInUi;
	private final boolean skipLogFile;

	public LogMessage(Object message, boolean showInUi, boolean skipLogFile)
	{
		this.message = message;
		this.showInUi = showInUi;
		this.skipLogFile = skipLogFile;
	}

	public Object getMessage()
	{
		return message;
	}

	public boolean isShowInUi()
	{
		return showInUi;
	}

	public boolean isSkipLogFile()
	{
		return skipLogFile;
	}

	public String toString()
	{
		return String.valueOf(message);
	}
}
