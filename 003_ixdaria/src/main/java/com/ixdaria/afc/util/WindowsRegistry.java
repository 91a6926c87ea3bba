package com.ixdaria.afc.util;

/**
 * Reads values of the Windows registry. A full path names the key and, after its last backslash,
 * the value, e.g. "HKEY_LOCAL_MACHINE\\SOFTWARE\\Vendor\\Product\\InstallPath".
 */
public class WindowsRegistry
{
	/**
	 * Returns the value's data, or "" when the value does not exist or this is not Windows.
	 */
	public String getRegistryString(String path)
	{
		if (path == null || !System.getProperty("os.name", "").startsWith("Windows"))
			return "";
		int cut = path.lastIndexOf('\\');
		if (cut <= 0)
			return "";
		String key = path.substring(0, cut);
		String value = path.substring(cut + 1);
		try
		{
			Process p = new ProcessBuilder("reg", "query", key, "/v", value).redirectErrorStream(true).start();
			java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
			String result = "";
			for (String line; (line = in.readLine()) != null;)
			{
				String t = line.trim();
				// A value line reads: NAME    REG_SZ    DATA (REG_MULTI_SZ data is joined with \0)
				if (t.startsWith(value + " ") && t.indexOf("REG_") > 0)
				{
					String rest = t.substring(t.indexOf("REG_"));
					int sp = rest.indexOf("    ");
					result = sp < 0 ? "" : rest.substring(sp).trim();
				}
			}
			p.waitFor();
			return result;
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
