package com.ixdaria.afc.vmware.attrib;

/**
 * JSON attribute object for the IConfigCallbacks.Message type.
 */
public class ConfigMessage extends MessageAttrib implements KeyedMessage
{
	public ConfigMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		return "IConfigCallbacks.Message";
	}
}
