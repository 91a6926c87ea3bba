package com.ixdaria.obc;

/**
 * The state a backup job reports to the server: its end status (0 until set), which the end
 * and start requests send under their own names, and the sequence of the requests it sends.
 */
public class BackupOptions2
{
	private int status = 0;
	private int sequence = 0;
	private String settings = "";

	public synchronized int getStatus()
	{
		return status;
	}

	public synchronized void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatusCode()
	{
		return getStatus();
	}

	public int getResultCode()
	{
		return getStatus();
	}

	public int getStartTime()
	{
		return getStatus();
	}

	public int getEndOptions()
	{
		return getStatus();
	}

	public int getValue()
	{
		return getStatus();
	}

	public int getOptionsValue()
	{
		return getStatus();
	}

	public int getSessionId()
	{
		return getStatus();
	}

	public synchronized int getSequence()
	{
		return sequence;
	}

	public synchronized int nextSequence()
	{
		return ++sequence;
	}

	/** The status, as the index requests send it. */
	public int getSettings()
	{
		return getStatus();
	}

	public void setSettings(String settings)
	{
		this.settings = settings == null ? "" : settings;
	}
}
