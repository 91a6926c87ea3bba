package com.ixdaria.cloudbacko;

import java.util.Locale;

import com.ixdaria.afc.vmware.attrib.KeyedMessage;
import com.ixdaria.afc.vmware.attrib.MessageAttrib;

/**
 * The hook that LogMessage.toLogMessage calls last: a LogMessageAdjuster, whose adjust gets the
 * message and the built line and returns the line to show.
 */
public abstract class MessageTranslator extends LogMessageAdjuster
{
	public MessageTranslator()
	{
	}

	public LogMessage translate(Locale locale, KeyedMessage msg, LogMessage result)
	{
		return adjust(locale, (MessageAttrib) msg, result);
	}
}
