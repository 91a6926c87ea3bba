package com.ixdaria.obc;

import java.io.File;
import java.net.InetAddress;

/**
 * What the client runs on, read once from the JVM: operating system, version, host, and the
 * switches taken from -D system properties. Several callers read the same value under other
 * names (isWindows / IS_WINDOWS / isWin, osName / Os_Name / OS_NAME ...); those are kept here as
 * aliases of one value.
 */
public class Platform
{
	public static final String osName = System.getProperty("os.name", "");
	public static final String Os_Name = osName;
	public static final String OS_NAME = osName;
	public static final String osVersion = System.getProperty("os.version", "");
	public static final String OS_VERSION = osVersion;
	public static final String osArch = System.getProperty("os.arch", "");

	private static final String os = osName.toLowerCase();

	public static final boolean isWindows = os.startsWith("windows");
	public static final boolean IS_WINDOWS = isWindows;
	public static final boolean IS_WINDOWS_ = isWindows;
	public static final boolean isWin = isWindows;
	public static final boolean isWinXP = isWindows && os.contains("xp");
	public static final boolean isWindowsXP = isWinXP;
	public static final boolean IS_WINDOWS_XP = isWinXP;
	public static final boolean isWindowsNT = isWindows && os.contains("nt");
	public static final boolean IS_WINDOWS_NT = isWindowsNT;
	public static final boolean IS_WINDOWS_ME = isWindows && os.contains("me");
	public static final boolean isWindowsVista = isWindows && os.contains("vista");
	public static final boolean isWin2000 = isWindows && os.contains("2000");
	public static final boolean isWindows2000 = isWin2000;
	public static final boolean IS_WINDOWS_2000 = isWin2000;
	public static final boolean isWin2003 = isWindows && os.contains("2003");
	public static final boolean IS_WINDOWS_2003 = isWin2003;
	public static final boolean isWindows7 = os.equals("windows 7");
	public static final boolean isWindows8 = os.equals("windows 8") || os.equals("windows 8.1");
	public static final boolean isWindows2008 = isWindows && os.contains("2008") && !os.contains("r2");
	public static final boolean isWindows2008R2 = isWindows && os.contains("2008 r2");
	public static final boolean isHyperVR2 = isWindows && os.contains("2008 r2");
	public static final boolean isHyperV2012 = isWindows && (os.contains("2012") || os.contains("2016") || os.contains("2019") || os.contains("2022") || os.contains("2025"));
	public static final boolean IS_SERVER_OS = isWindows && os.contains("server");
	public static final boolean isMac = os.startsWith("mac");
	public static final boolean IS_MAC = isMac;
	public static final boolean isMacOs = isMac;
	public static final boolean IS_MAC_OS_X = isMac && os.contains("x");
	public static final boolean isLinux = os.startsWith("linux");
	public static final boolean IS_LINUX = isLinux;
	public static final boolean isNetWare = os.startsWith("netware");
	public static final boolean isNetware = isNetWare;
	public static final boolean Is_Solaris = os.startsWith("sunos") || os.startsWith("solaris");
	public static final boolean Is_UBS = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.ubs"));
	public static final boolean IS_UNIX = !isWindows && !isNetWare;
	public static final boolean isNonUnix = !IS_UNIX;
	public static final boolean is64Bit = System.getProperty("os.arch", "").contains("64");
	public static final boolean is64BitJvm = is64Bit;
	public static final boolean IS_64_BIT = is64Bit;

	/** The Windows edition name, e.g. "Server 2019"; empty elsewhere. */
	public static final String Win_Name = isWindows ? osName.substring("windows".length()).trim() : "";

	/** The OS code sent to the backup server ("Windows", "Linux", "Mac", ...). */
	public static final String osType = isWindows ? "Windows" : isMac ? "Mac" : isLinux ? "Linux" : osName;

	public static final boolean caseInsensitive = isWindows || isMac;
	public static final boolean caseInsensitiveFs = caseInsensitive;
	public static final boolean ignoreCase = caseInsensitive;
	public static final boolean IGNORE_CASE = caseInsensitive;
	public static final boolean hasDriveLetters = isWindows;
	public static final boolean hasNoUnixPermissions = isWindows || isNetWare;
	public static final boolean supportsChown = IS_UNIX;
	public static final boolean chownRequired = IS_UNIX && "root".equals(System.getProperty("user.name"));
	public static final boolean resourceForkSupported = isMac;
	public static final boolean supportsShadowCopy = isWindows && !isWinXP;
	public static final boolean shadowCopySupported = supportsShadowCopy;
	public static final boolean shadowCopyEnabled = supportsShadowCopy && !flag("com.ixdaria.obc.noShadowCopy");
	public static final boolean SUPPORTS_JUNCTION = isWindows;
	public static final boolean SUPPORTS_MOUNT_VOLUME = isWindows;
	public static final boolean SUPPORTS_ID_LINK = IS_UNIX;
	public static final boolean IS_WIN_FILE_PERMISSION_OS = isWindows;
	public static final boolean NATIVE_SUPPORTED = isWindows || isMac || isLinux;
	public static final boolean useNativeLibrary = NATIVE_SUPPORTED && !flag("com.ixdaria.obc.noNative");
	public static final boolean SKIP_NIX_UTIL = flag("com.ixdaria.obc.skipNixUtil");
	public static final boolean USE_JAVA_FOLDER_ITERATOR = isMac || flag("com.ixdaria.ani.fsutil.FolderIterator.javaOnly");
	public static final boolean isHyperV = isWindows && IS_SERVER_OS;

	public static final boolean debug = flag("com.ixdaria.obc.debug");
	public static final boolean DEBUG = debug;
	public static final boolean debugMode = debug;
	public static final boolean debugEnabled = debug;
	public static final boolean traceMode = flag("com.ixdaria.obc.trace");
	public static final boolean DEBUG_PERMISSION = flag("com.ixdaria.obc.debugPermission");
	public static final boolean devMode = flag("com.ixdaria.obc.devMode");
	public static final boolean testMode = flag("com.ixdaria.obc.testMode");

	/** Product edition switches, from -Dcom.ixdaria.obc.edition=enterprise|advanced|restricted|embedded|nas|acb. */
	private static final String edition = System.getProperty("com.ixdaria.obc.edition", "").toLowerCase();
	public static final boolean isEnterprise = "enterprise".equals(edition);
	public static final boolean isAdvanced = "advanced".equals(edition);
	public static final boolean isRestricted = "restricted".equals(edition);
	public static final boolean isEmbedded = "embedded".equals(edition);
	public static final boolean isNas = "nas".equals(edition);
	public static final boolean isAcbPlatform = "acb".equals(edition);
	public static final boolean isPremium = "premium".equals(edition);
	public static final boolean licenseCheckRequired = true;

	public static final String productName = System.getProperty("com.ixdaria.obc.productName", "Online Backup Manager");
	public static final String workDir = System.getProperty("user.dir");
	public static final boolean ascendingSort = !flag("com.ixdaria.obc.descendingSort");
	public static final boolean useLotusMkdirs = flag("com.ixdaria.obc.useLotusMkdirs");
	public static final boolean useSmallBlocks = flag("com.ixdaria.obc.useSmallBlocks");
	public static final boolean filesOnly = flag("com.ixdaria.obc.filesOnly");
	public static final boolean skipUserLogon = flag("com.ixdaria.obc.skipUserLogon");
	public static final boolean systemStateStandalone = flag("com.ixdaria.obc.systemStateStandalone");
	public static final boolean isAutoRunDisabled = flag("com.ixdaria.obc.noAutoRun");
	public static final boolean isMAPI = isWindows;
	public static final boolean isUnsupportedWindows = isWindows && (IS_WINDOWS_ME || os.contains("98") || os.contains("95"));
	public static final boolean isExcludedWindowsVersion = isUnsupportedWindows;
	public static final boolean isExcludedWindowsEdition = isWindows && os.contains("home");

	private static boolean flag(String name)
	{
		return "true".equalsIgnoreCase(System.getProperty(name));
	}

	public static String getOsVersion()
	{
		return osVersion;
	}

	/** The OS name and version, e.g. "Linux 6.1". */
	public static String getPlatformName()
	{
		return osName + " " + osVersion;
	}

	public static String getBuildInfo()
	{
		return System.getProperty("java.vm.name", "") + " " + System.getProperty("java.version", "");
	}

	public static String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			String name = System.getenv(isWindows ? "COMPUTERNAME" : "HOSTNAME");
			return name == null ? "" : name;
		}
	}

	public static String getMachineName()
	{
		return FilterFlags.getMachineName();
	}

	public static String getLocalServerName()
	{
		return FilterFlags.getMachineName();
	}

	public static String getIpAddress()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			return "127.0.0.1";
		}
	}

	public static int getProcessorCount()
	{
		return Runtime.getRuntime().availableProcessors();
	}

	/** True in a child process that the scheduler started (it sets -Dcom.ixdaria.obcs.sch.scheduler=true). */
	public static boolean isSchedulerProcess()
	{
		return flag("com.ixdaria.obcs.sch.scheduler");
	}

	public static File getWorkDir()
	{
		return new File(workDir);
	}
}
