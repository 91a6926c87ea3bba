package com.ixdaria.obc;

/**
 * A command a backup set runs before or after a backup (BackupSet.getPreCommandList and
 * getPostCommandList): its name, the command line and the folder it runs in.
 */
public class CommandEntry
{
	private final String name;
	private final String command;
	private final String workingDir;

	public CommandEntry(String name, String command, String workingDir)
	{
		this.name = name;
		this.command = command;
		this.workingDir = workingDir;
	}

	public String getName()
	{
		return name;
	}

	public String getCommand()
	{
		return command;
	}

	public String getWorkingDir()
	{
		return workingDir;
	}
}
