package com.ixdaria.obc;

/**
 * A VM disk delta file read through VDDK, as read back from a stored inventory.
 */
public class FileVmVddkDeltaConfig extends InventoryItem
{
	private final static ObjectType OBJECT_TYPE = ObjectType.FileVmVddkDelta;

	FileVmVddkDeltaConfig(ConnectionContext context, short version, int tag, int checksum,
			String message, byte[] data)
	{
		super(context, version, tag, checksum, message, data);
	}
}
