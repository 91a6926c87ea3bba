/*
 * Gives its attribute type a fixed name through getTypeName; the no-argument constructor adds no
 * state of its own.
 */
package com.ixdaria.obx.core.restore.vmware.rundirect;

import com.ixdaria.afc.vmware.attrib.KeyedMessage;
import com.ixdaria.afc.vmware.attrib.MessageAttrib;

/**
 * JSON attribute object for the AbstractRunDirectEngine.Message type.
 */
public class RunDirectEngineMessage extends MessageAttrib implements KeyedMessage
{
	public RunDirectEngineMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		return "AbstractRunDirectEngine.Message";
	}
}
