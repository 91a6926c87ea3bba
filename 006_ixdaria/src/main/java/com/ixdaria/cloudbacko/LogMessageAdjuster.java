/*
 * Hook that may replace a built log message, given its locale and source attribute.
 */
package com.ixdaria.cloudbacko;

import java.util.Locale;

import com.ixdaria.afc.vmware.attrib.MessageAttrib;

public abstract class LogMessageAdjuster
{
	public LogMessageAdjuster()
	{
	}

	public abstract LogMessage adjust(Locale locale, MessageAttrib am, LogMessage msg);
}
