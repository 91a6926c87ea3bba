package com.ixdaria.afc.vmware.attrib;

/**
 * JSON attribute object for the IConfigCallbacks.UpdateProgressMax type.
 */
public class UpdateProgressMaxMessage extends MessageAttrib
{
	public UpdateProgressMaxMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		return "IConfigCallbacks.UpdateProgressMax";
	}
}
