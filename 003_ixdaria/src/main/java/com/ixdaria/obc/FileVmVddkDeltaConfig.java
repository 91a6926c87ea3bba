package com.ixdaria.obc;

/**
 * A VM disk delta file read through VDDK.
 */
public class FileVmVddkDeltaConfig extends InventoryItem
{
	private final static ObjectType OBJECT_TYPE = ObjectType.FileVmVddkDelta;

	FileVmVddkDeltaConfig(ConnectionContext context, short version, int tag, int checksum,
			String message, byte[] data)
	{
		super(context, version, tag, checksum, message, data);
	}

	private VddkDeltaItem delta;

	private FileVmVddkDeltaConfig(ConnectionContext context, VddkDeltaItem delta, ListPair executionContext, String file, String path,
			InventoryObject parentObject)
	{
		this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);
		this.delta = delta;
		this.fileType = FileType.VmHardDiskFile;
		this.fileDescription = delta.getDeltaName();
		this.filePath = file;
		this.fileName = path;
		this.parentObject = parentObject;
		setEntityPath(delta.getDeltaName());
		init(executionContext);
	}

	static public FileVmVddkDeltaConfig create(ConnectionContext context, VddkDeltaItem delta, ListPair executionContext, String file,
			String path, InventoryObject parentObject)
	{
		if (context == null || delta == null || file == null || path == null) return null;
		return new FileVmVddkDeltaConfig(context, delta, executionContext, file, path, parentObject);
	}

	@Override
	public ObjectType getType2()
	{
		return OBJECT_TYPE;
	}

	@Override
	public Object getValueObject()
	{
		return delta;
	}
}
