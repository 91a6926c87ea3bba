/*
 * A keyed message attribute whose only behavior of its own is the type name it reports.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.vmware.attrib.KeyedMessage;
import com.ixdaria.afc.vmware.attrib.MessageAttrib;

/**
 * JSON attribute object for the RestoreRunDirectVmUtils.Message type.
 */
public class RunDirectVmMessage extends MessageAttrib implements KeyedMessage
{
	public RunDirectVmMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		// Names the JSON type this object maps to.
		return "RestoreRunDirectVmUtils.Message";
	}
}
