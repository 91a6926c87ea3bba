package com.ixdaria.obc.core.bset.rpc;

/**
 * One log line of a backup job, fired when its block has been sent: type "info", "warn" or
 * "erro", the text, the action that made it ("new", "upd", "del", "mov", "cpy") and whether it is
 * also reported to the server's log.
 */
public class LogMessage
{
	private final String type;
	private final String text;
	private final String action;
	private final boolean reportToServer;

	public LogMessage(String type, String text, String action, boolean reportToServer)
	{
		this.type = type;
		this.text = text;
		this.action = action;
		this.reportToServer = reportToServer;
	}

	public String getType()
	{
		return type;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * The action code, which names the log line's event (e.g. "upd").
	 */
	public String getTime()
	{
		return action;
	}

	public boolean isReportToServer()
	{
		return reportToServer;
	}
}
