package com.ixdaria.afc.microsoft.exchange.mapi;

import com.ixdaria.afc.SystemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The MAPI message backup of Exchange mailboxes (Windows): the installed MAPI version and the
 * registration of the program's MAPI wrapper.
 */
public class MAPIExMessageBackupManager
{
	/**
	 * The Exchange version this computer's MAPI subsystem belongs to (from the registry), or null
	 * when there is none (always on other systems).
	 */
	public static String getVersion()
	{
		if (!SystemInfo.IS_WINDOWS)
		{
			return null;
		}
		String out = run("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\ExchangeServer\\v15\\Setup", "/v", "MsiProductMajor");
		if (out == null)
		{
			return null;
		}
		for (String line : out.split("\\R"))
		{
			line = line.trim();
			if (line.startsWith("MsiProductMajor"))
			{
				String[] t = line.split("\\s+");
				return Integer.decode(t[t.length - 1]) + ".0";
			}
		}
		return null;
	}

	/**
	 * Checks (and unless <code>bCheckOnly</code>, registers) the MAPI wrapper library in the
	 * program's bin folder for a MAPI version.
	 */
	public static RegisterMAPIWrapperResult registerWrapper(String sVersion, boolean bCheckOnly, boolean bVerbose)
	{
		RegisterMAPIWrapperResult r = new RegisterMAPIWrapperResult();
		File dll = new File(new File(SystemInfo.installHome, "bin"), (SystemInfo.is64Bit ? "X64" : "X86") + File.separator + "MAPIWrapper.dll");
		if (!dll.exists())
		{
			r.error = "MAPI wrapper not found: " + dll.getPath();
			return r;
		}
		if (bVerbose)
			r.result.add("MAPI version " + sVersion + ", wrapper " + dll.getPath());
		if (!bCheckOnly)
		{
			String out = run("regsvr32", "/s", dll.getAbsolutePath());
			if (out == null)
				r.error = "Failed to register " + dll.getPath();
			else
				r.result.add("Registered " + dll.getPath());
		}
		return r;
	}

	private static String run(String... cmd)
	{
		try
		{
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			StringBuilder sb = new StringBuilder();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream())))
			{
				String l;
				while ((l = r.readLine()) != null)
					sb.append(l).append('\n');
			}
			return p.waitFor() == 0 ? sb.toString() : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * What a wrapper registration did: its log lines and its error (null if none).
	 */
	public static class RegisterMAPIWrapperResult
	{
		private final List<String> result = new ArrayList<String>();

		private String error = null;

		public List<String> getResult()
		{
			return result;
		}

		public String getError()
		{
			return error;
		}
	}
}
