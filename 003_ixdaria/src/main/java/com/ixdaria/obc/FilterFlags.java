package com.ixdaria.obc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

/**
 * Operating system flags read once from the JVM's system properties, the flags of the file
 * selection, and the names of this machine.
 */
public class FilterFlags
{
	public static final String OS_NAME = System.getProperty("os.name", "");
	public static final String OS_ARCH = System.getProperty("os.arch", "");
	public static final String OS_VERSION = System.getProperty("os.version", "");

	private static final String os = OS_NAME.toLowerCase();

	public static final boolean IS_WINDOWS = os.startsWith("windows");
	public static final boolean IS_WINDOWS_FAMILY = IS_WINDOWS;
	public static final boolean IS_WINDOWS_VISTA_OR_LATER = IS_WINDOWS && versionAtLeast(6);
	public static final boolean IS_MAC = os.startsWith("mac");
	public static final boolean IS_LINUX = os.startsWith("linux");
	public static final boolean IS_SUNOS = os.startsWith("sunos") || os.startsWith("solaris");
	public static final boolean IS_BSD = os.endsWith("bsd");
	public static final boolean IS_BSD_DERIVATIVE = os.contains("bsd") && !IS_BSD;

	/** Registry access exists only on Windows. */
	public static final boolean hasWindowsRegistry = IS_WINDOWS;

	/** Whether a selected folder stands for every file below it too. */
	public static final boolean INCLUDE_SUB_FILES = true;

	/** Set from the option files with "applyPermission=true": restore file permissions too. */
	public static boolean applyPermission = false;

	private static String spoolFolderName = "Spool";

	private static boolean versionAtLeast(int major)
	{
		try
		{
			return Integer.parseInt(OS_VERSION.split("\\.")[0]) >= major;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Adds the key=value lines of the file to props; "applyPermission" and "spoolFolderName"
	 * also set the flags here.
	 */
	public static void loadOptions(Properties props, File file)
	{
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			Properties p = new Properties();
			p.load(in);
			props.putAll(p);
			applyPermission = "true".equalsIgnoreCase(props.getProperty("applyPermission", Boolean.toString(applyPermission)));
			spoolFolderName = props.getProperty("spoolFolderName", spoolFolderName);
		}
		catch (IOException e)
		{
			System.out.println("[FilterFlags.loadOptions] Unable to read " + file + ": " + e.getMessage());
		}
		finally
		{
			if (in != null)
			{
				try { in.close(); } catch (IOException e) {}
			}
		}
	}

	public static String getSpoolFolderName()
	{
		return spoolFolderName;
	}

	/** The permission tag of backups made on this platform: "WIN" or "NIX". */
	public static String getPermissionFlag()
	{
		return IS_WINDOWS ? "WIN" : "NIX";
	}

	/** This machine's host name, upper case as Windows reports it; "" when unknown. */
	public static String getMachineName()
	{
		String name = System.getenv("COMPUTERNAME");
		if (name == null || name.length() == 0)
		{
			try
			{
				name = InetAddress.getLocalHost().getHostName();
			}
			catch (IOException e)
			{
				name = "";
			}
			int dot = name.indexOf('.');
			if (dot > 0)
				name = name.substring(0, dot);
		}
		return name.toUpperCase();
	}

	/** The cluster node name; a single machine is its own node. */
	public static String getNodeName()
	{
		return getMachineName();
	}

	/** The local server name used for mail and cluster calls. */
	public static String getServerName()
	{
		return getMachineName();
	}

	/** The default target (the local machine) of calls that take a server name. */
	public static String getDefault()
	{
		return getMachineName();
	}
}
