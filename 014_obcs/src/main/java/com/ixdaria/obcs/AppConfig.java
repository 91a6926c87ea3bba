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
