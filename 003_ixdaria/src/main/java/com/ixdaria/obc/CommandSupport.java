package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Helpers of ProcessRunner: splitting a command line, starting the process and feeding its
 * standard input.
 */
public class CommandSupport
{
	/**
	 * Splits a command line at blanks; a part in double quotes is kept whole, without the quotes.
	 * For example {@code a "b c" d} gives a, b c and d.
	 */
	protected static String[] splitCommand(String command)
	{
		ArrayList<String> parts = new ArrayList<String>();
		if (command == null)
			return new String[0];
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (int i = 0; i < command.length(); i++)
		{
			char c = command.charAt(i);
			if (c == '"')
			{
				quoted = !quoted;
				any = true;
			}
			else if (Character.isWhitespace(c) && !quoted)
			{
				if (any)
					parts.add(current.toString());
				current.setLength(0);
				any = false;
			}
			else
			{
				current.append(c);
				any = true;
			}
		}
		if (any)
			parts.add(current.toString());
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Starts the command in dir. When rambinPath is given the program is taken from that folder;
	 * when outputfilename is given, standard output goes to that file under workPath (or dir)
	 * instead of the pipe.
	 */
	protected static Process startProcess(String[] cmdarray, String[] envp, File dir, String rambinPath, String workPath,
			String outputfilename) throws IOException
	{
		String[] cmd = cmdarray.clone();
		if (rambinPath != null && !"".equals(rambinPath) && !new File(cmd[0]).isAbsolute())
			cmd[0] = new File(rambinPath, cmd[0]).getPath();
		if (outputfilename == null || "".equals(outputfilename))
			return Runtime.getRuntime().exec(cmd, envp, dir);

		ProcessBuilder builder = new ProcessBuilder(cmd);
		if (dir != null)
			builder.directory(dir);
		if (envp != null)
		{
			builder.environment().clear();
			for (String entry : envp)
			{
				int eq = entry.indexOf('=');
				if (eq > 0)
					builder.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
			}
		}
		File outDir = workPath != null && !"".equals(workPath) ? new File(workPath) : dir;
		builder.redirectOutput(new File(outDir, outputfilename));
		return builder.start();
	}

	/** Writes stdin (when given) to the process and closes its standard input. */
	protected static void writeStdin(Process process, String stdin) throws IOException
	{
		OutputStream out = process.getOutputStream();
		try
		{
			if (stdin != null)
			{
				out.write(stdin.getBytes());
				out.flush();
			}
		}
		finally
		{
			out.close();
		}
	}
}
