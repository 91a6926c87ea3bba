package com.ixdaria.obcs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs a command line through the system shell (cmd /c on Windows, sh -c elsewhere) and waits
 * for it.
 */
public class CommandRunner
{
	/**
	 * @param env KEY=VALUE entries added to the environment, or null
	 * @param dir working folder, or null for the current one
	 */
	public static HandleProcess execute(String command, String[] env, File dir) throws IOException, InterruptedException
	{
		ProcessBuilder pb = SystemInfo.isWindows ? new ProcessBuilder("cmd", "/c", command) : new ProcessBuilder("sh", "-c", command);
		if (dir != null)
			pb.directory(dir);
		if (env != null)
		{
			Map<String, String> m = pb.environment();
			for (String e : env)
			{
				int eq = e.indexOf('=');
				if (eq > 0)
					m.put(e.substring(0, eq), e.substring(eq + 1));
			}
		}
		java.lang.Process p = pb.start();
		p.getOutputStream().close();
		final List<String> err = new ArrayList<String>();
		final InputStream errStream = p.getErrorStream();
		Thread errReader = new Thread("[CommandRunner.err]")
		{
			public void run()
			{
				try
				{
					readLines(errStream, err);
				}
				catch (IOException e)
				{
					// ends with the process
				}
			}
		};
		errReader.start();
		List<String> out = new ArrayList<String>();
		readLines(p.getInputStream(), out);
		int code = p.waitFor();
		errReader.join();
		return new HandleProcess(code, out, err);
	}

	private static void readLines(InputStream in, List<String> lines) throws IOException
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = r.readLine()) != null)
			if (!"".equals(line.trim()))
				lines.add(line);
	}
}
