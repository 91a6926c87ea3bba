/*
 * Runs ifconfig -a once and lets PlainIfconfigOutputListener collect MAC addresses into a static
 * list shared by all instances. It then removes unusual-prefix addresses if any ordinary one was
 * found. Later calls return the cached list without running the command again.
 */
package com.ixdaria.afc.util;

import com.ixdaria.obc.CommandEventSource;
import com.ixdaria.obc.ProcessRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the MAC addresses found in ifconfig output.
 *
 */
class PlainIfconfigMacLister extends MacLister
{
  /**
   * mac addresses array.
   */
  public static ArrayList macAddresses = new ArrayList();
  
  /**
   * MAC address separator,
   * either ':' or '-'.
   */
  String separator = "";
  
  /**
   * Set when at least one MAC address outside
   * the unusual prefixes was found.
   */
  boolean filterEnabled = false;
  
  public PlainIfconfigMacLister()
  {
  }

  @Override
  public ArrayList getMacAddresses()
  {
    if (macAddresses.isEmpty())
    {
      PlainIfconfigOutputListener listener = new PlainIfconfigOutputListener(this);
  
      // Standard ifconfig output
      CommandEventSource source = new CommandEventSource();
      source.addListener(listener);
      try
      {
        Runtime runtime = Runtime.getRuntime();
        File dir = new File("/");
        String ifconfigPath = "ifconfig";
        // Uses the first path in IFCONFIG_PATHS that exists on disk; if none exists, the bare name
        // ifconfig is executed.
        for (int i = 0; i < IFCONFIG_PATHS.length; i++)
        {
          if ((new File(IFCONFIG_PATHS[i])).exists())
          {
            ifconfigPath = IFCONFIG_PATHS[i];
            break;
          }
        }
        ProcessRunner.execute(new String[] { ifconfigPath, "-a" }, null, dir, source);
      }
      catch (Exception e)
      {
        // Failures are only printed. The method still filters and returns whatever was collected,
        // and if that list is empty, the next call runs the command again.
        e.printStackTrace();
      }
      finally
      {
        source.removeListener(listener);
      }
      
      if (filterEnabled)
      {
        // filter unusual mac address
        Iterator iter = macAddresses.iterator();
        while (iter.hasNext())
        {
          String macAddr = (String)iter.next();
          
          for (int unusualIndex = 0; unusualIndex < UNUSUAL_MAC_PREFIXES.length; unusualIndex++)
          {
            String unusualMac = UNUSUAL_MAC_PREFIXES[unusualIndex].toLowerCase();
            // separator holds the form of the last address parsed, and each prefix's dashes are
            // converted to it before comparing, ignoring case.
            if (!separator.equals("-"))
              unusualMac = unusualMac.replace('-', separator.charAt(0));
          
            if (macAddr.toLowerCase().startsWith(unusualMac))
            {
              // found unusual mac address, remove it
              iter.remove();
              // Stopping at the first matching prefix ensures iter.remove is called at most once
              // per element, as the iterator requires.
              break;
            }
          }
        }
      }
    }

    return macAddresses;
  }
}
