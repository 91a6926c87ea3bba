/*
 * Reads each text event for PlainIfconfigMacLister and picks out tokens shaped like MAC addresses.
 * Matches are padded to two digits per group, their separator is written to the lister, and they
 * are appended to the lister's static list. Any address that starts with none of MacLister's
 * unusual prefixes sets the lister's filterEnabled flag. That flag lets the lister drop the
 * unusual addresses once the command has finished.
 */
package com.ixdaria.afc.util;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.AbstractEventListener;

import java.util.StringTokenizer;

/**
 * Listener that parses MAC addresses from command output
 * and adds them to the lister's list.
 * 
 */
class PlainIfconfigOutputListener extends AbstractEventListener
{
  final PlainIfconfigMacLister lister;

  PlainIfconfigOutputListener(PlainIfconfigMacLister lister)
  {
    super();
    this.lister = lister;
  }

  @Override
  public void onEvent2(ObjectEvent event)
  {
    StringTokenizer st = new StringTokenizer(event.toString());
    String temp = "";
    
    while (st.hasMoreTokens())
    { 
      temp = st.nextToken();
      
      // Each whitespace-separated token must fully match six groups of one or two hex digits, all
      // separated by colons or all by dashes.
      if (temp.matches("[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}") ||
          temp.matches("[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}"))
      {
        String[] mac = null;
        // The regex puts a colon at index 1 or 2 in colon tokens, so a positive index means colons
        // and -1 means dashes.
        if (temp.indexOf(":", 0) > 0)
        {
          mac = StringUtil.split(temp, ":");
          lister.separator = ":";
        }
        else
        {
          mac = StringUtil.split(temp, "-");
          lister.separator = "-";
        }
        
        if (mac != null && mac.length == 6)
        {
          // Groups shorter than two digits get a leading zero; for example, 1:2:3:a:b:c becomes
          // 01:02:03:0a:0b:0c.
          String m_temp = (mac[0].length() == 2 ? mac[0] : "0" + mac[0]) + lister.separator +
                          (mac[1].length() == 2 ? mac[1] : "0" + mac[1]) + lister.separator +
                          (mac[2].length() == 2 ? mac[2] : "0" + mac[2]) + lister.separator +
                          (mac[3].length() == 2 ? mac[3] : "0" + mac[3]) + lister.separator +
                          (mac[4].length() == 2 ? mac[4] : "0" + mac[4]) + lister.separator +
                          (mac[5].length() == 2 ? mac[5] : "0" + mac[5]);
          
          // check unusual
          boolean found = false;
          for (int unusualIndex = 0; unusualIndex < MacLister.UNUSUAL_MAC_PREFIXES.length; unusualIndex++)
          {
            String unusualMac = MacLister.UNUSUAL_MAC_PREFIXES[unusualIndex].toLowerCase();
            // Each prefix is rewritten to use the current separator before the case-insensitive
            // startsWith test.
            if (!lister.separator.equals("-"))
              unusualMac = unusualMac.replace('-', lister.separator.charAt(0));
          
            if (m_temp.toLowerCase().startsWith(unusualMac))
            {
              // found unusual mac address, set found =true
              found = true;
            }
          }
          
          if (!found)
            lister.filterEnabled = true;

          // Unusual addresses are added too; the lister removes them afterwards only when
          // filterEnabled is true.
          PlainIfconfigMacLister.macAddresses.add(m_temp);
        }
      }
    }
  }

  @Override
  public void onEvent3(ObjectEvent event)
  {
    System.out.println(event.toString());
  }

  @Override
  public void onEvent4(ObjectEvent event)
  {
  }
}
