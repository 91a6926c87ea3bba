package com.ixdaria.afc.event;

/**
 * The status of one file or step during a job, handed to the BackupSetEvent fire methods. The
 * fields are public and set by the sender; -1 marks a number that does not apply.
 */
public class FileStatusEvent
{
	public String backupSetName = "";
	public String message = "";
	public String detail = "";
	public String path = "";
	public String file = "";
	public String fileName = "";
	/** A byte count, or a text already formatted for display. */
	public Object fileSize = -1;
	public String line = "";
	public String percentage = "";
	public String title = "";
	public int status = -1;
	public int progress = -1;
	public int count = -1;
	public int rate = -1;
	public int code = -1;
	public int type = -1;
	public int level = -1;
	public int debugLevel = -1;
	public long position = -1;

	public String getMessage()
	{
		return message;
	}

	public String getPath()
	{
		return path;
	}

	public int getStatus()
	{
		return status;
	}

	public int getCount()
	{
		return count;
	}

	public String toString()
	{
		return message == null ? "" : message;
	}
}
