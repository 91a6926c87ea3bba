package com.ixdaria.obc;

import com.ixdaria.afc.vmware.vddk.SnapshotInfo;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.ixdaria.afc.vmware.vddk.VddkLibrary;
import com.ixdaria.afc.vmware.vddk.VddkOptions;

import java.util.ArrayList;

/**
 * The changes of one VM disk for a backup: the changed areas since the base change id, read
 * from the disk of the backup snapshot, kept under the delta's name, and the disk's change id now
 * (the base of the next backup).
 */
public class VddkDeltaItem
{
	private final ConnectionContext context;
	private final String deltaName;
	private final String diskName;
	private final VmDiskDrive drive;
	private final String baseChangeId;
	private final String changeId;
	private String note;
	private ArrayList<Extent> extents = new ArrayList<Extent>();
	private SnapshotInfo openOn;
	private long handle;

	public VddkDeltaItem(ConnectionContext context, String deltaName, String diskName, VmDiskDrive drive, String baseChangeId, String changeId)
	{
		this.context = context;
		this.deltaName = deltaName;
		this.diskName = diskName;
		this.drive = drive;
		this.baseChangeId = baseChangeId;
		this.changeId = changeId;
	}

	public String getDeltaName()
	{
		return deltaName;
	}

	public String getDiskName()
	{
		return diskName;
	}

	public String getBaseChangeId()
	{
		return baseChangeId;
	}

	public String getChangeId()
	{
		return changeId;
	}

	public ArrayList<Extent> getExtents()
	{
		return extents;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	/**
	 * Opens the drive's disk on the snapshot; readOnly for reading its data.
	 */
	public void open(SnapshotInfo snapshot, VddkOptions options, boolean readOnly) throws VddkException
	{
		close();
		handle = VddkLibrary.openDisk(snapshot.getSession(), snapshot.getDisk(), drive.vddkDisk.getDiskPath(), readOnly);
		openOn = snapshot;
		context.getSession().log("VddkDeltaItem.open " + deltaName + (options != null ? " (" + options.getTransportModes() + ")" : ""));
	}

	public void close() throws VddkException
	{
		if (openOn != null)
		{
			VddkLibrary.closeDisk(openOn.getSession(), handle);
			openOn = null;
			handle = 0;
		}
	}

	/**
	 * Keeps the changed areas, each cut off at the disk's end; an area past the end is dropped.
	 */
	public void collectChanges(SnapshotInfo snapshot, VddkOptions options, ArrayList<Extent> changed) throws VddkException
	{
		open(snapshot, options, true);
		try
		{
			extents = new ArrayList<Extent>();
			for (Extent extent : changed)
			{
				long end = snapshot.getSession().computeChangedLength(handle, extent.offset + extent.length);
				if (end > extent.offset) extents.add(new Extent(extent.offset, end - extent.offset));
			}
		}
		finally
		{
			close();
		}
	}
}
