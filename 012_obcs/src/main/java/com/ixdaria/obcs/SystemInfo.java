/*
 * Reads the OS name and architecture once, when the class loads. Looks up this host's address and
 * name on each call, with loopback values as the fallback when the local host cannot be resolved.
 */
package com.ixdaria.obcs;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Facts about this computer sent with requests and used for platform checks.
 */
public class SystemInfo
{
  public static final String osName = System.getProperty("os.name", "");
  public static final boolean isWindows = osName.startsWith("Windows");
  /**
   * Any os.arch containing "64", such as amd64, counts as 64-bit. A missing property gives "" and
   * so false.
   */
  public static final boolean is64Bit = System.getProperty("os.arch", "").indexOf("64") != -1;

  public static String getIp()
  {
    try
    {
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch (UnknownHostException e)
    {
      // The fallback keeps callers from handling UnknownHostException.
      return "127.0.0.1";
    }
  }

  public static String getHostName()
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

  /**
   * Gives the same result as getHostName.
   */
  public static String getLocalhostName()
  {
    return getHostName();
  }
}
