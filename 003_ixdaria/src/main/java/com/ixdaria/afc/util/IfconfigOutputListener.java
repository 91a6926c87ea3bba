/*
 * Parses MAC-address tokens out of each text event for IfconfigMacLister. Each token is normalised
 * to two-digit groups, its separator is stored on the lister, and it is added to the lister's
 * static list. When an address starts with none of MacLister's unusual prefixes, the lister's
 * filterEnabled flag is raised, which allows the unusual entries to be removed once collection
 * ends.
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
class IfconfigOutputListener extends AbstractEventListener
{
  final IfconfigMacLister lister;

  IfconfigOutputListener(IfconfigMacLister lister)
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
      
      // A token must consist entirely of six one-or-two-digit hex groups, with either colons or
      // dashes throughout; mixed separators never match.
      if (temp.matches("[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}") ||
          temp.matches("[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}"))
      {
        String[] mac = null;
        // For a matched colon token, indexOf returns 1 or 2; for a dash token it returns -1.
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
          // Single digits are padded: a-b-c-d-e-f becomes 0a-0b-0c-0d-0e-0f.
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
            // Prefixes are compared after their dashes are replaced by the current separator,
            // ignoring case.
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

          // The address is added whether or not it is unusual; filtering is left to the lister.
          IfconfigMacLister.macAddresses.add(m_temp);
        }
      }
    }
  }

  @Override
  public void onEvent3(ObjectEvent event)
  {
    // Prints the event text unchanged to standard output.
    System.out.println(event.toString());
  }

  @Override
  public void onEvent4(ObjectEvent event)
  {
  }
}
