package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A finished command: its exit code and the lines it wrote to its output and error streams.
 */
public class HandleProcess
{
	private final int exitCode;
	private final Collection<String> output;
	private final Collection<String> errorOutput;

	public HandleProcess(int exitCode, Collection<String> output, Collection<String> errorOutput)
	{
		this.exitCode = exitCode;
		this.output = new ArrayList<String>(output);
		this.errorOutput = new ArrayList<String>(errorOutput);
	}

	public int getExitCode() { return exitCode; }

	public Collection<String> getOutput() { return output; }

	public Collection<String> getErrorOutput() { return errorOutput; }
}
