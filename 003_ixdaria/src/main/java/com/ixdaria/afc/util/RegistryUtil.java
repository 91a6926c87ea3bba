package com.ixdaria.afc.util;

public class RegistryUtil
{

	/** Registry view flags: the JVM's own view, the 64-bit view, the 32-bit view. */
	public static final int VIEW_DEFAULT = 0;

	public static final int VIEW_64 = 256;

	public static final int VIEW_32 = 512;

	/**
	 * The value of a Windows registry entry ("HIVE\\path\\name") in a registry view, or "" when
	 * it is not there (always on other systems). The type argument is kept for the string types
	 * the callers read.
	 */
	public String getRegistryValue(String sKey, int iView, int iType)
	{
		if (!String.valueOf(System.getProperty("os.name")).toLowerCase().startsWith("windows"))
		{
			return "";
		}
		int i = sKey.lastIndexOf('\\');
		java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.List.of("reg", "query", sKey.substring(0, i), "/v", sKey.substring(i + 1)));
		if (iView == VIEW_64)
			cmd.add("/reg:64");
		else if (iView == VIEW_32)
			cmd.add("/reg:32");
		try
		{
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0)
				return "";
			for (String line : out.split("\\R"))
			{
				String[] t = line.trim().split("\\s{4}", 3);
				if (t.length == 3 && t[0].equalsIgnoreCase(sKey.substring(i + 1)))
					return t[2].trim();
			}
		}
		catch (Exception e)
		{
			// not readable: treated as not there
		}
		return "";
	}
}
