/*
 * A listener fed one output line at a time. Each line that contains the lister's hostName is split
 * on whitespace. Every token shaped like a six-part MAC address is padded to two digits per part
 * and added to the static macAddresses list of NetworkNameMacLister if it is not already there.
 */
package com.ixdaria.afc.util;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.AbstractEventListener;

import java.util.StringTokenizer;

/**
 * Reads "arp -a" output and adds the MAC address of the lines that name this node (the
 * lister's hostName) to the lister's list.
 */
public class ArpTableListener extends AbstractEventListener
{
	private final NetworkNameMacLister lister;

	public ArpTableListener(NetworkNameMacLister lister)
	{
		this.lister = lister;
	}

	@Override
	public void onEvent2(ObjectEvent event)
	{
		String line = event.toString();
		// The empty check is needed because indexOf("") returns 0, so an empty hostName would
		// otherwise match every line.
		if (lister.hostName.length() == 0 || line.indexOf(lister.hostName) < 0)
			return;
		StringTokenizer st = new StringTokenizer(line);
		while (st.hasMoreTokens())
		{
			String t = st.nextToken();
			// Matches six groups of one or two hex digits, joined by ':' or '-'.
			if (t.matches("([a-fA-F0-9]{1,2}[:-]){5}[a-fA-F0-9]{1,2}"))
			{
				// A token that matches can't start with a separator, so a result above 0 means a
				// colon is present.
				String sep = t.indexOf(':') > 0 ? ":" : "-";
				String[] mac = StringUtil.split(t, sep);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++)
				{
					if (i > 0)
						sb.append(sep);
					// Example: "0:1b:2c:3:4d:5e" becomes "00:1b:2c:03:4d:5e".
					sb.append(mac[i].length() == 2 ? mac[i] : "0" + mac[i]);
				}
				// The lister keeps the separator of the last MAC address found.
				lister.separator = sep;
				if (!NetworkNameMacLister.macAddresses.contains(sb.toString()))
					NetworkNameMacLister.macAddresses.add(sb.toString());
			}
		}
	}
}
