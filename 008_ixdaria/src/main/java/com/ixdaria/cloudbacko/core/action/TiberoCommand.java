package com.ixdaria.cloudbacko.core.action;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A command of a Tibero backup step (such as a tbsql call), run on this host; a non-zero exit fails it. */
public class TiberoCommand
{
	private final String description;
	private final List<String> command;

	public TiberoCommand(String description, List<String> command)
	{
		this.description = description;
		this.command = command;
	}

	public String getDescription()
	{
		return description;
	}

	public void execute() throws Exception
	{
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int rc = p.waitFor();
		if (rc != 0)
		{
			throw new IOException(description + " failed (exit " + rc + "): " + out.trim());
		}
	}
}
