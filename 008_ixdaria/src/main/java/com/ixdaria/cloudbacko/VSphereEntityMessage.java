/*
 * A keyed message attribute whose only behavior of its own is the type name it reports.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.vmware.attrib.KeyedMessage;
import com.ixdaria.afc.vmware.attrib.MessageAttrib;

/**
 * JSON attribute object for the RestoreVSphereEntityUtils.Message type.
 */
public class VSphereEntityMessage extends MessageAttrib implements KeyedMessage
{
	public VSphereEntityMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		// The JSON type name this attribute object stands for.
		return "RestoreVSphereEntityUtils.Message";
	}
}
