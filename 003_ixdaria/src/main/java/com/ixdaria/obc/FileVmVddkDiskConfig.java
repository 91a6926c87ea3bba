package com.ixdaria.obc;

import com.ixdaria.afc.vmware.vddk.VddkDeltaException;
import com.ixdaria.afc.vmware.vddk.VddkDisk;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.ixdaria.afc.vmware.vddk.VddkSession;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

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

	/**
	 * The disk is written after the file fields, so a restore reads its path and geometry back.
	 */
	@Override
	public void serialize(DataOutput out)
	{
		super.serialize(out);
		disk.write(out);
	}

	@Override
	public void deserialize(DataInput in)
	{
		super.deserialize(in);
		disk = new VirtualDiskItem(getContext(), null, null, -1, 0L, null, null);
		disk.read(in);
	}

	public String getDiskPath()
	{
		return disk.getDiskPath();
	}

	/**
	 * Moves the disk's path under a restored VM's folder (see VirtualDiskItem.remapPath).
	 */
	public void replacePaths(String newPath, ArrayList sources, ArrayList targets)
	{
		disk.remapPath(newPath, sources, targets);
	}

	/**
	 * Whether a file is already at the disk's path, so a restore has to ask first.
	 */
	public boolean needsCheck()
	{
		return disk.exists();
	}

	/**
	 * Creates the disk again in the datacenter, through the host.
	 */
	public void restoreTo(ManagedEntityLink datacenter, ManagedEntityLink host)
	{
		disk.createDisk(datacenter.checksum(), host.checksum());
	}

	/**
	 * The changes of the disk on the drive's current snapshot since the base change id (all
	 * allocated areas for none), as a delta item of the given backup type.
	 */
	public FileVmVddkDeltaConfig createDeltaConfig(VddkSession session, VddkDisk vmDisk, String baseChangeId, String destination,
			String baseUuid, String type) throws VddkException, VddkDeltaException
	{
		FileVmVddkDeltaConfig delta = ((VmDiskDrive) parentObject).createVddkSpec(session, vmDisk, baseChangeId, destination, baseUuid);
		if (delta != null) delta.setBackupType(type);
		return delta;
	}
}
