package com.ixdaria.obc;

/**
 * A VM disk disk file read through VDDK, as read back from a stored inventory.
 */
public class FileVmVddkDiskConfig extends InventoryItem
{
	private final static ObjectType OBJECT_TYPE = ObjectType.FileVmVddkDisk;

	FileVmVddkDiskConfig(ConnectionContext context, short version, int tag, int checksum,
			String message, byte[] data)
	{
		super(context, version, tag, checksum, message, data);
	}
}
