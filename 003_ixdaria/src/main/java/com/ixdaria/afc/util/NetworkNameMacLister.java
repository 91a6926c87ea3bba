/*
 * Collects MAC addresses once into a static list shared by all instances. It tries ifconfig -a
 * first, and if that finds nothing, reads /etc/nodename and then the arp table. ArpOutputListener
 * fills the list and sets separator and filterEnabled; HostNameListener and ArpTableListener
 * handle the fallback commands. Unusual-prefix addresses are then removed, but only if some
 * ordinary address was seen.
 */
package com.ixdaria.afc.util;

import com.ixdaria.obc.CommandEventSource;
import com.ixdaria.obc.ProcessRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the MAC Address (Xx-xX-xX-xX-xX-xX) from ifconfig, falling back
 * to the node name and the arp table.
 * 
 */
class NetworkNameMacLister extends MacLister
{
  /**
   * Starts empty; nothing in this class writes it.
   */
  public String hostName = new String("");

  /**
   * MAC address array.
   */
  public static ArrayList macAddresses = new ArrayList();

  /**
   * MAC address separator, either ':' or '-'.
   */
  String separator = "";

  /**
   * Set when at least one MAC address outside the unusual prefixes was found.
   */
  boolean filterEnabled = false;

  @Override
  public ArrayList getMacAddresses()
  {
    // A non-empty list is returned as is, so the commands keep running on each call until one of
    // them finds an address.
    if (macAddresses.isEmpty())
    {
      ArpOutputListener listener = new ArpOutputListener(this);
      ArpTableListener listener2 = new ArpTableListener(this);
      HostNameListener listener3 = new HostNameListener(this);

      // standard ifconfig output
      CommandEventSource source = new CommandEventSource();
      source.addListener(listener);
      try
      {
        Runtime runtime = Runtime.getRuntime();
        File dir = new File("/");
        String ifconfigPath = "ifconfig";
        // Uses the first IFCONFIG_PATHS entry that exists on disk; otherwise the bare name
        // ifconfig is passed on.
        for (int i = 0; i < IFCONFIG_PATHS.length; i++)
        {
          if ((new File(IFCONFIG_PATHS[i])).exists())
          {
            ifconfigPath = IFCONFIG_PATHS[i];
            break;
          }
        }
        // This inner catch swallows ifconfig failures so that the fallback below still runs.
        try
        {
          ProcessRunner.execute(new String[]
          { ifconfigPath, "-a" }, null, dir, source);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        if (macAddresses.isEmpty())
        {
          // Listeners are swapped between commands so that each command's output reaches only its
          // own parser.
          source.removeAllListeners();
          source.addListener(listener3);

          // read the node name
          ProcessRunner.execute("cat /etc/nodename", null, dir, source);

          source.removeAllListeners();
          source.addListener(listener2);

          // If arp on the search path throws IOException, the absolute path is tried next. If the
          // nodename step fails instead, control jumps to the outer catch and arp is skipped.
          try
          {
            ProcessRunner.execute("arp -a", null, dir, source);
          }
          catch (IOException e)
          {
            ProcessRunner.execute("/usr/sbin/arp -a", null, dir, source);
          }
        }
      }
      catch (Exception e)
      {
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
          String macAddr = (String) iter.next();

          for (int unusualIndex = 0; unusualIndex < UNUSUAL_MAC_PREFIXES.length; unusualIndex++)
          {
            String unusualMac = UNUSUAL_MAC_PREFIXES[unusualIndex].toLowerCase();
            if (!separator.equals("-"))
              unusualMac = unusualMac.replace('-', separator.charAt(0));

            if (macAddr.toLowerCase().startsWith(unusualMac))
            {
              // found unusual mac address, remove it
              iter.remove();
              // One matching prefix is enough. Breaking here avoids a second remove on the same
              // element, which the iterator would reject.
              break;
            }
          }
        }
      }
    }

    return macAddresses;
  }
}
