/*
 * Checks each event's text for the marker and stores the trimmed rest of the line as the system
 * model in the shared ComputerInfo. A later matching line overwrites an earlier one.
 */
package com.ixdaria.afc.util;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.AbstractEventListener;

/** Takes the system model from the "System Configuration:" line of prtdiag. */
public class SystemModelListener extends AbstractEventListener
{
	private static final String MARK = "System Configuration:";

	private final ComputerInfo info;

	public SystemModelListener(ComputerInfo info)
	{
		this.info = info;
	}

	@Override
	public void onEvent2(ObjectEvent event)
	{
		String line = event.toString();
		int idx = line.indexOf(MARK);
		if (idx >= 0)
			info.systemModel = line.substring(idx + MARK.length()).trim();
	}
}
