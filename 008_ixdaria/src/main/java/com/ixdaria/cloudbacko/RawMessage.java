package com.ixdaria.cloudbacko;

import com.ixdaria.afc.vmware.attrib.KeyedMessage;

/**
 * The RestoreVSphereUtils.Log.RawMessage type as LogMessage reads it: its key is the level and
 * its text is shown as is.
 */
public class RawMessage extends RawLogMessage implements KeyedMessage
{
	public RawMessage()
	{
	}

	public RawMessage(String msgId, long ts, String message)
	{
		super(msgId, ts, message);
	}

	public String getText()
	{
		return getMessage();
	}
}
