package com.ixdaria.afc.vmware.attrib;

/**
 * JSON attribute object for the IConfigCallbacks.UpdateProgress type.
 */
public class UpdateProgressMessage extends MessageAttrib
{
	public UpdateProgressMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		return "IConfigCallbacks.UpdateProgress";
	}
}
