package com.ixdaria.obc;

/**
 * A VM disk file read through VDDK.
 */
public class FileVmVddkDiskConfig extends InventoryItem
{
	private final static ObjectType OBJECT_TYPE = ObjectType.FileVmVddkDisk;

	FileVmVddkDiskConfig(ConnectionContext context, short version, int tag, int checksum,
			String message, byte[] data)
	{
		super(context, version, tag, checksum, message, data);
	}

	private VirtualDiskItem disk;

	private FileVmVddkDiskConfig(ConnectionContext context, VirtualDiskItem disk, ListPair executionContext, String file, String path,
			InventoryObject parentObject)
	{
		this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);
		this.disk = disk;
		this.fileType = FileType.VmHardDiskFile;
		this.fileDescription = disk.getVddkName(null, null);
		this.filePath = file;
		this.fileName = path;
		this.parentObject = parentObject;
		setEntityPath(disk.getVddkName(null, null));
		init(executionContext);
	}

	static public FileVmVddkDiskConfig create(ConnectionContext context, VirtualDiskItem disk, ListPair executionContext, String file,
			String path, InventoryObject parentObject)
	{
		if (context == null || disk == null || file == null || path == null) return null;
		return new FileVmVddkDiskConfig(context, disk, executionContext, file, path, parentObject);
	}

	@Override
	public ObjectType getType2()
	{
		return OBJECT_TYPE;
	}

	@Override
	public Object getValueObject()
	{
		return disk;
	}
}
