package com.ixdaria.obcs;

/**
 * The platform facts and launch switches of {@link Settings} under the names the 6.5 schedulers use.
 */
public class GlobalConfig
{
    public static final boolean isWindows = Settings.isWindows;
    public static final boolean isLinux = Settings.isLinux;
    public static final boolean isMac = Settings.isMac;
    public static final boolean isUnix = Settings.isUnix;
    public static final boolean isPosix = Settings.isUnix;
    public static final boolean isWindowsFileSystem = Settings.isWindows;
    public static final boolean is64Bit = Settings.is64Bit;

    public static final boolean skipXrsOption = Settings.disableXrs;
    public static final boolean useJvmDir = Settings.useJvm32;
    public static final boolean useLegacyJavaOptions = Settings.useLegacyVmOptions;
    /** Without a bundled JVM, the child's class path is given with absolute paths. */
    public static final boolean useJarClassPath = true;

    public static String getProductName()
    {
        return System.getProperty("com.ixdaria.obcs.product", "obm");
    }

    public static boolean canRunAsUser()
    {
        return Settings.isLoginSupported();
    }
}
