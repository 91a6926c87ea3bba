package com.ixdaria.obcs;

/**
 * Platform facts and launch switches of the scheduler.
 */
public class Settings
{
	public static final String osName = System.getProperty("os.name", "");
	public static final String osVersion = System.getProperty("os.version", "");
	public static final String osArch = System.getProperty("os.arch", "");

	public static final boolean isWindows = osName.startsWith("Windows");
	public static final boolean isMac = osName.startsWith("Mac");
	public static final boolean isLinux = osName.startsWith("Linux");
	public static final boolean isUnix = !isWindows;
	public static final boolean is64Bit = osArch.indexOf("64") != -1;

	/** Passes a dummy property instead of -Xrs to the child JVM. */
	public static final boolean disableXrs = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obcs.disableXrs"));
	/** Looks for the 32-bit launcher in jvm32 instead of jre32. */
	public static final boolean useJvm32 = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obcs.useJvm32"));
	public static final boolean useLegacyVmOptions = false;
	/** The jre launcher's folder goes first on the child's PATH (Windows DLL lookup). */
	public static final boolean prependJrePath = isWindows;
	public static final boolean chmodDisabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obcs.chmodDisabled"));
	public static final boolean chmodUnsupported = isWindows;

	private static final String ipcId = Long.toString(ProcessHandle.current().pid());

	/**
	 * Id of this scheduler process.
	 */
	public static String getIpcId()
	{
		return ipcId;
	}

	/**
	 * A job may run under its own Windows account only where the native library can log it on.
	 */
	public static boolean isLoginSupported()
	{
		return isWindows && com.ixdaria.afc.util.WindowsUtil.available;
	}
}
