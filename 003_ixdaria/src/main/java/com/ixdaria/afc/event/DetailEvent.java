package com.ixdaria.afc.event;

/** One file handled: its kind, path, size and time. */
public class DetailEvent
{
	public String type = "";
	public String path = "";
	public long size = 0;
	public long time = 0;

	public String getType()
	{
		return type;
	}

	public String getPath()
	{
		return path;
	}

	public long getSize()
	{
		return size;
	}

	public long getTime()
	{
		return time;
	}
}
