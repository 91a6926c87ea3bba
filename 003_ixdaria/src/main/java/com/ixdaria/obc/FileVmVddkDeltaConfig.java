package com.ixdaria.obc;

import com.ixdaria.afc.vmware.vddk.VddkDisk;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.ixdaria.afc.vmware.vddk.VddkRestoreSession;
import com.ixdaria.afc.vmware.vddk.VddkSession;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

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

	private CbtDisk delta;

	private String backupType;

	/** The place of this delta in its disk's chain: 0 for a full, the base's place plus one else. */
	private int snapshotId = 0;

	private FileVmVddkDeltaConfig(ConnectionContext context, CbtDisk delta, ListPair executionContext, String file, String path,
			InventoryObject parentObject)
	{
		this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);
		this.delta = delta;
		this.fileType = FileType.VmHardDiskFile;
		this.fileDescription = delta.getName();
		this.filePath = file;
		this.fileName = path;
		this.parentObject = parentObject;
		setEntityPath(delta.getName());
		init(executionContext);
	}

	static public FileVmVddkDeltaConfig create(ConnectionContext context, CbtDisk delta, ListPair executionContext, String file,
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

	/**
	 * The backup type and the disk's changes follow the file fields.
	 */
	@Override
	public void serialize(DataOutput out)
	{
		super.serialize(out);
		writeString(out, backupType);
		delta.write(out);
	}

	@Override
	public void deserialize(DataInput in)
	{
		super.deserialize(in);
		backupType = readString(in, null);
		delta = new CbtDisk(getContext(), null, null, null, null, null);
		delta.readFrom(in);
	}

	public CbtDisk getDisk()
	{
		return delta;
	}

	/**
	 * Whether the disk holds changed areas to back up.
	 */
	public boolean hasChanges()
	{
		return delta != null && delta.isReady();
	}

	/**
	 * The bytes of the changed areas.
	 */
	public long getDataSize()
	{
		return delta == null ? 0 : delta.getChangedSize();
	}

	/** The disk's device key, which a restore matches against the VM's disks. */
	public String getDiskKey()
	{
		return delta == null ? null : String.valueOf(delta.getIndex());
	}

	public String getBackupType()
	{
		return backupType;
	}

	public void setBackupType(String backupType)
	{
		this.backupType = backupType;
	}

	public int getSnapshotId()
	{
		return snapshotId;
	}

	public void setSnapshotId(int snapshotId)
	{
		this.snapshotId = snapshotId;
	}

	/** The disk's change id at this backup; the next delta counts its changes from it. */
	public String getChangeId()
	{
		return delta == null ? null : delta.getKey();
	}

	/** The change id this delta counts its changes from. */
	public String getBaseId()
	{
		return delta == null ? null : delta.getSourceId();
	}

	public String getVersion()
	{
		return String.valueOf(version);
	}

	/** The file name the upload asks the host for, under which a delta reader is registered. */
	public String getChangeKey()
	{
		return getFullFilePath();
	}

	/**
	 * Reads the disk's change names again through the open disk, in this process.
	 */
	public void generate(VddkSession session, VddkDisk disk) throws VddkException
	{
		delta.collectChanges(session, disk, new ArrayList());
	}

	/**
	 * Takes the changes a delta reader returned, in the layout CbtDisk writes.
	 */
	public void applyData(byte[] data)
	{
		delta.readFrom(new DataInputStream(new ByteArrayInputStream(data)));
	}

	/**
	 * Writes a restored local disk file onto the disk through the host's open disk access.
	 */
	public static void writeDelta(VMHostVCenter host, String vddkHost, String snapshotRef, VmDiskDrive drive, String path)
		throws VddkException, IOException
	{
		OutputStream out = new VddkRestoreSession(vddkHost, snapshotRef, drive, path)
			.start(host.getVddkSession(), host.getVddkDisk()).createStream(host);
		InputStream in = null;
		try
		{
			in = new FileInputStream(path);
			in.transferTo(out);
		}
		finally
		{
			if (in != null) in.close();
			out.close();
		}
	}
}
