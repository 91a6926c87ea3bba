package com.ixdaria.afc.vmware.attrib;

/**
 * JSON attribute object for the IConfigCallbacks.ShowProgress type.
 */
public class ShowProgressMessage extends MessageAttrib
{
	public ShowProgressMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		return "IConfigCallbacks.ShowProgress";
	}
}
