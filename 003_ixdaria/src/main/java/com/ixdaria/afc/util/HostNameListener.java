package com.ixdaria.afc.util;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.AbstractEventListener;

/** Takes the node name (the first non-empty output line) for NetworkNameMacLister. */
public class HostNameListener extends AbstractEventListener
{
	private final NetworkNameMacLister lister;

	public HostNameListener(NetworkNameMacLister lister)
	{
		this.lister = lister;
	}

	@Override
	public void onEvent2(ObjectEvent event)
	{
		String line = event.toString().trim();
		if (line.length() > 0 && lister.hostName.length() == 0)
			lister.hostName = line;
	}
}
