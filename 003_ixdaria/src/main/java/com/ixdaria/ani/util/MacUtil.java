package com.ixdaria.ani.util;

import com.ixdaria.ani.util.nix.NixUtil;
import com.ixdaria.obc.FilterFlags;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * System and file information on macOS, read with the system's own commands (sw_vers, sysctl)
 * and Java file access. Available only on a Mac.
 */
public class MacUtil
{
	public static final boolean IS_AVAILABLE = FilterFlags.IS_MAC;
	public static final boolean IS_SUPPORTED = IS_AVAILABLE;
	public static final boolean available = IS_AVAILABLE;

	private final NixUtil files = NixUtil.getInstance();

	public String getVersion()
	{
		return run("sw_vers", "-productVersion");
	}

	public String getSystemModel()
	{
		return run("sysctl", "-n", "hw.model");
	}

	public String getCpuModel()
	{
		return run("sysctl", "-n", "machdep.cpu.brand_string");
	}

	/** hw.memsize in MB; -1 when unknown. */
	public long getRam()
	{
		try
		{
			return Long.parseLong(run("sysctl", "-n", "hw.memsize")) / 1024 / 1024;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public boolean doesExistAtPath(String path)
	{
		return files.isFileExist(path);
	}

	public boolean delete(String path)
	{
		return files.delete(path);
	}

	public boolean mkdir(String path, boolean keepErrorFormat)
	{
		return files.mkdir(path, keepErrorFormat);
	}

	/** Type code (0 folder, 1 missing, 2 file, 34 pipe) of what a link finally points to. */
	public byte getTypeAtTargetPath_ofSymlinkFilePath_(String canonicalPath, String path)
	{
		return files.getFinalTargetType(path);
	}

	/**
	 * Whether two encoded Finder info / attribute blocks of a file are the same, so the file
	 * need not be sent again; a forced update never counts as equal.
	 */
	public boolean isInfoEqual(byte[] info1, byte[] info2, boolean useAttr, boolean forceUpdate)
	{
		return !forceUpdate && java.util.Arrays.equals(info1, info2);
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
					sb.append(sb.length() == 0 ? "" : "\n").append(l);
			}
			p.waitFor();
			return sb.toString().trim();
		}
		catch (Exception e)
		{
			return "";
		}
	}
	// ---- Mac resource information (Finder info, ACL) of a file, encoded as text; Mac library only

	public native String getResourceInfo(String path) throws UtilException;

	public native void setResourceInfo(String path, String info, boolean restorePermission) throws UtilException;

	/** Same as setResourceInfo, but leaves the parts the file already has. */
	public native void setResourceInfoKeepExisting(String path, String info, boolean restorePermission) throws UtilException;
}
