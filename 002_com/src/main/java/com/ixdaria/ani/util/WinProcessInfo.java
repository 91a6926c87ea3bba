package com.ixdaria.ani.util;

/**
 * A process of this computer: its ID, executable name and command line.
 */
public class WinProcessInfo
{
	public final long pid;

	public final String name;

	public final String commandLine;

	public WinProcessInfo(long pid, String name, String commandLine)
	{
		this.pid = pid;
		this.name = name;
		this.commandLine = commandLine;
	}

	@Override
	public String toString()
	{
		return name + "[" + pid + "]";
	}
}
