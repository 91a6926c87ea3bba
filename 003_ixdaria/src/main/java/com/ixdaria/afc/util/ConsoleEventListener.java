package com.ixdaria.afc.util;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.AbstractEventListener;

/** Collects the output lines of psrinfo into the CPU text of a ComputerInfo. */
public class ConsoleEventListener extends AbstractEventListener
{
	private final ComputerInfo info;

	public ConsoleEventListener(ComputerInfo info)
	{
		this.info = info;
	}

	@Override
	public void onEvent2(ObjectEvent event)
	{
		String line = event.toString().trim();
		if (line.length() == 0)
			return;
		info.cpuInfoText = info.cpuInfoText.length() == 0 ? line : info.cpuInfoText + " " + line;
	}
}
