package com.ixdaria.afc.util;

import com.ixdaria.obc.CommandEventSource;
import com.ixdaria.obc.ProcessRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the MAC Address (Xx-xX-xX-xX-xX-xX) using adaptor info.
 *
 */
class IfconfigMacLister extends MacLister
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
  

  @Override
  public ArrayList getMacAddresses()
  {
    IfconfigOutputListener listener = new IfconfigOutputListener(this);

    // macAddresses is static and shared, so ifconfig runs only while it is empty. Once filled,
    // every later call gets the cached list, whichever instance filled it.
    if (macAddresses.isEmpty())
    {
      // Standard ifconfig output
      CommandEventSource source = new CommandEventSource();
      source.addListener(listener);
      try
      {
        Runtime runtime = Runtime.getRuntime();
        File dir = new File("/");
        String ifconfigPath = "ifconfig";
        // The first path in IFCONFIG_PATHS that exists wins. If none exists, the bare name
        // "ifconfig" is passed as is.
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
        e.printStackTrace();
      }
      finally
      {
        source.removeListener(listener);
      }
      
      // Unusual prefixes are removed only if some address had a normal prefix, so a host with only
      // unusual addresses keeps them.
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
            // Prefixes are stored with '-', so they are rewritten to the separator last seen in
            // the output before matching.
            if (!separator.equals("-"))
              unusualMac = unusualMac.replace('-', separator.charAt(0));
          
            if (macAddr.toLowerCase().startsWith(unusualMac))
            {
              // found unusual mac address, remove it
              iter.remove();
              break;
            }
          }
        }
      }
    }

    return macAddresses;
  }
}
