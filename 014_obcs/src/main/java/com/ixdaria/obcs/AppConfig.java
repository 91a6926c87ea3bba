package com.ixdaria.obcs;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Facts about this computer that the account model uses: its platform and its name.
 */
public class AppConfig
{
    public static final boolean isWindows = Settings.isWindows;

    /** Paths of this platform begin with a drive root (C:\). */
    public static final boolean isDriveRootOs = Settings.isWindows;

    /** Child programs of the Lotus sets get LD_LIBRARY_PATH (Unix). */
    public static final boolean useLdLibraryPath = Settings.isUnix;

    /** On a 64-bit platform the Lotus children may need the 32-bit JVM. */
    public static final boolean use32BitJvm = Settings.is64Bit;

    /** Without a bundled JVM the system's java runs the children. */
    public static final boolean useSystemJava = GlobalConfig.useJarClassPath;

    /** Whether a child can run under a set's Windows account. */
    public static boolean useExtraJvmArgs()
    {
        return GlobalConfig.canRunAsUser();
    }

    /** The name of this computer, in upper case on Windows. */
    public static String getComputerName()
    {
        String name;
        try
        {
            name = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            name = "localhost";
        }
        return isWindows ? name.toUpperCase() : name;
    }
}
