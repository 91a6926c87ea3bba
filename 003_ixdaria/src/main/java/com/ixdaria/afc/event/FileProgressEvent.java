package com.ixdaria.afc.event;

/**
 * Progress of one file being sent: kind ("new", "upd", "del", "mov"), message, path, target path
 * (moves only) and percentage done.
 */
public class FileProgressEvent
{
	public String status;
	public String message;
	public String path;
	public String target;
	public int progress;
	public long processed = 0;
	public long total = 0;

	public FileProgressEvent(String status, String message, String path, String target, int progress)
	{
		this.status = status;
		this.message = message;
		this.path = path;
		this.target = target;
		this.progress = progress;
	}

	public String getStatus()
	{
		return status;
	}

	public String getPath()
	{
		return path;
	}

	public long getProcessed()
	{
		return processed;
	}

	public long getTotal()
	{
		return total;
	}

	public String toString()
	{
		return message + " " + path;
	}
}
