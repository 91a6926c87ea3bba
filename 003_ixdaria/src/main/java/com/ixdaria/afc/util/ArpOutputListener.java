/*
 * Scans each text event for MAC-address tokens on behalf of NetworkNameMacLister. Each hit is
 * zero-padded, its separator is recorded on the lister, and it is appended to the lister's static
 * address list. It sets the lister's filterEnabled flag when an address matches none of
 * MacLister's unusual prefixes; that flag decides whether the lister strips unusual entries
 * afterwards.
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
class ArpOutputListener extends AbstractEventListener
{
  final NetworkNameMacLister lister;

  ArpOutputListener(NetworkNameMacLister lister)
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

      // Needs six groups of one or two hex digits, joined all by colons or all by dashes. Tokens
      // are split on whitespace only, so trailing punctuation defeats the match.
      if (temp.matches("[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}:[a-fA-F0-9]{1,2}")
              || temp.matches(
                      "[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}-[a-fA-F0-9]{1,2}"))
      {
        String[] mac = null;

        // In a matching colon token the first colon sits at index 1 or 2, so any positive index
        // selects the colon branch.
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
          // One-digit groups get a leading zero: 0:1a:2b:3:4c:5d becomes 00:1a:2b:03:4c:5d.
          String m_temp = (mac[0].length() == 2 ? mac[0] : "0" + mac[0]) + lister.separator
                  + (mac[1].length() == 2 ? mac[1] : "0" + mac[1]) + lister.separator
                  + (mac[2].length() == 2 ? mac[2] : "0" + mac[2]) + lister.separator
                  + (mac[3].length() == 2 ? mac[3] : "0" + mac[3]) + lister.separator
                  + (mac[4].length() == 2 ? mac[4] : "0" + mac[4]) + lister.separator
                  + (mac[5].length() == 2 ? mac[5] : "0" + mac[5]);

          // check unusual
          boolean found = false;
          for (int unusualIndex = 0; unusualIndex < MacLister.UNUSUAL_MAC_PREFIXES.length; unusualIndex++)
          {
            String unusualMac = MacLister.UNUSUAL_MAC_PREFIXES[unusualIndex].toLowerCase();
            // The prefix's dashes are converted to the separator just used, so colon-form
            // addresses compare correctly.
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

          // Unusual addresses are still added here; they are removed later only if filterEnabled
          // was set.
          NetworkNameMacLister.macAddresses.add(m_temp);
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
