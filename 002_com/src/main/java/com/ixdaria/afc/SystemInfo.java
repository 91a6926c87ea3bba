package com.ixdaria.afc;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemInfo
{
	public static final String OS_NAME = System.getProperty("os.name");

	public static String getLocalhostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}

	public static String getLocalhostIP()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e)
		{
			return "127.0.0.1";
		}
	}

	public static final String OS_VERSION = System.getProperty("os.version");

	public static final String JAVA_VENDOR = System.getProperty("java.vendor");

	public static final String JAVA_VERSION = System.getProperty("java.version");

	public static final String osName = OS_NAME;

	public static final String osVersion = OS_VERSION;

	public static final String javaVendor = JAVA_VENDOR;

	public static final String javaVersion = JAVA_VERSION;

	public static final boolean IS_WINDOWS = OS_NAME != null && OS_NAME.toLowerCase().startsWith("windows");

	public static final boolean isWindows = IS_WINDOWS;

	public static final boolean IS_MAC = OS_NAME != null && OS_NAME.toLowerCase().startsWith("mac");

	public static final boolean IS_LINUX = OS_NAME != null && OS_NAME.toLowerCase().startsWith("linux");

	/**
	 * Unix systems other than Linux and macOS (Solaris, the BSDs, AIX...).
	 */
	public static final boolean IS_UNIX = !IS_WINDOWS && !IS_MAC && !IS_LINUX;

	public static final boolean is64Bit = String.valueOf(System.getProperty("os.arch")).contains("64");

	/**
	 * Windows before Windows 8 / Server 2012 (version 6.2): e.g. the Run Direct driver needs an
	 * update there.
	 */
	public static final boolean isLegacyWindows = IS_WINDOWS && isVersionBelow(OS_VERSION, 6, 2);

	/**
	 * Whether the native (JNI) libraries are loaded; the system property
	 * com.ixdaria.afc.SystemInfo.nativeLibrary=false turns them off.
	 */
	public static final boolean isNativeLibraryEnabled = !"false".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.SystemInfo.nativeLibrary"));

	private static boolean isVersionBelow(String version, int major, int minor)
	{
		try
		{
			String[] v = String.valueOf(version).split("\\.");
			int ma = Integer.parseInt(v[0]);
			int mi = v.length > 1 ? Integer.parseInt(v[1]) : 0;
			return ma < major || (ma == major && mi < minor);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * An installation that ships its libraries per architecture (bin/X64, bin/X86): Windows.
	 */
	public static final boolean isMultiArch = IS_WINDOWS;

	/**
	 * Continuous data protection watches file changes; it runs on Windows, Linux and macOS.
	 */
	public static final boolean IS_CDP_SUPPORTED = IS_WINDOWS || IS_LINUX || IS_MAC;

	public static final boolean isOpenJ9 = String.valueOf(System.getProperty("java.vm.name")).contains("OpenJ9");

	/**
	 * The services add a shutdown hook unless the system property
	 * <code>com.ixdaria.afc.SystemInfo.noShutdownHook</code> is true.
	 */
	public static final boolean isShutdownHookEnabled = !Boolean.getBoolean("com.ixdaria.afc.SystemInfo.noShutdownHook");

	/**
	 * The folder the program is installed in (system property <code>install.home</code>, default
	 * the working folder).
	 */
	public static final String installHome = System.getProperty("install.home", new java.io.File(".").getAbsolutePath());

	public static String getClassPath()
	{
		return System.getProperty("java.class.path");
	}

	/**
	 * Compares dotted version numbers part by part ("5.10" is after "5.9"); a missing part counts
	 * as 0 and a part that is not a number as text.
	 */
	public static int compareVersionNumber(String v1, String v2)
	{
		String[] a = v1 == null ? new String[0] : v1.split("\\.");
		String[] b = v2 == null ? new String[0] : v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++)
		{
			String x = i < a.length ? a[i].trim() : "0";
			String y = i < b.length ? b[i].trim() : "0";
			int c;
			try
			{
				c = Long.compare(Long.parseLong(x), Long.parseLong(y));
			}
			catch (NumberFormatException e)
			{
				c = x.compareTo(y);
			}
			if (c != 0)
			{
				return c;
			}
		}
		return 0;
	}

	private static boolean flag(String name)
	{
		return "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.SystemInfo." + name));
	}

	/** A machine with fewer than 4 processors or under 4 GB of memory runs fewer tasks at once. */
	public static final boolean LOW_RESOURCE_MODE = flag("lowResource") || Runtime.getRuntime().availableProcessors() < 4
		|| getTotalPhysicalMemorySize() < 4L * 1024 * 1024 * 1024;
	public static final boolean isLowResource = LOW_RESOURCE_MODE;

	/** Uploads skip the backup set's upload permission check only when set (-Dcom.ixdaria.afc.SystemInfo.uploadUnrestricted=true). */
	public static final boolean IS_UPLOAD_UNRESTRICTED = flag("uploadUnrestricted");

	/** Tree nodes that cannot be chosen get their own greyed icon. */
	public static final boolean CUSTOM_DISABLED_ICON = flag("customDisabledIcon");

	/** Restores run with the system's rights (set by the service). */
	public static final boolean SYSTEM_FLAG = flag("system");

	public static int getNumberOfProcessors()
	{
		return Runtime.getRuntime().availableProcessors();
	}

	/** Bytes of heap in use now. */
	public static long getCurrentHeapSize()
	{
		Runtime r = Runtime.getRuntime();
		return r.totalMemory() - r.freeMemory();
	}

	/** Bytes of physical memory of this machine; the JVM's maximum heap when unknown. */
	public static long getTotalPhysicalMemorySize()
	{
		java.lang.management.OperatingSystemMXBean os = java.lang.management.ManagementFactory.getOperatingSystemMXBean();
		if (os instanceof com.sun.management.OperatingSystemMXBean)
			return ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize();
		return Runtime.getRuntime().maxMemory();
	}
}
