/*
 * Represents one virtual hard disk or floppy drive of a VM in the inventory tree, built from the
 * drive's file entry and its vSphere device. The constructor derives a device key, the
 * nonpersistent flag and, for non-floppy disks whose parent is a VddkVm, a VDDK disk description;
 * whether that description exists decides the container kind, the child items and whether a delta
 * can be built. Most tree operations return fixed answers or defer to the parent VM.
 * buildDeltaSpec queries changed disk areas on a snapshot, gathers them as extents and feeds them
 * to a CBT disk item, falling back to the whole disk when allowed.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.vmware.vddk.VddkChangeIds;
import com.ixdaria.afc.vmware.vddk.VddkDeltaException;
import com.ixdaria.afc.vmware.vddk.VddkDisk;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.ixdaria.afc.vmware.vddk.VddkSession;
import com.vmware.vim25.DiskChangeExtent;
import com.vmware.vim25.DiskChangeInfo;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.VirtualBusLogicController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskAdapterType;
import com.vmware.vim25.VirtualDiskFlatVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskVer2BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualDiskType;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualLsiLogicController;
import com.vmware.vim25.VirtualLsiLogicSASController;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;

import java.util.ArrayList;

public class VmDiskDrive extends InventoryObject
{
	/**
	 * Shared kind reported by getType2 for every drive.
	 */
	private static ObjectType type = ObjectType.VmDrive;

	private VmDiskFile item;
	private String refId;
	private VmConfig parent;
	private ConnectionState owner;
	/**
	 * Controller key and unit number joined by an underscore, e.g. controller 1000 and unit 2 give
	 * "1000_2".
	 */
	private String deviceKey;
	/**
	 * True when the backing's disk mode ends with "nonpersistent"; false when the backing has no
	 * disk mode.
	 */
	private boolean nonPersistent;

	/**
	 * Set only in the constructor, for a non-floppy VirtualDisk whose parent is a VddkVm; null
	 * otherwise, and most VDDK paths branch on it.
	 */
	VirtualDiskItem vddkDisk = null;

	private VmDiskDrive(ConnectionContext context, FileEntry item, ListPair exCtx, VmConfig parent, ConnectionState owner, VirtualDevice vDevice)
	{
		this(context, (short)0, 0, 0, "<INIT>", emptyBytes);
		this.parent = parent;
		// The file wrapper must exist before the VDDK check below, since isFloppyFile reads its
		// file type.
		this.item = VmDiskFile.create(context, item, null, parent.getDatastoreName(), getName2(), this, false);
		this.refId = item.getRefId();
		this.owner = owner;
		this.deviceKey = vDevice.getControllerKey() + "_" + vDevice.getUnitNumber();
		String mode = diskModeOf(vDevice.getBacking());
		this.nonPersistent = mode != null && mode.endsWith("nonpersistent");

		if (!isFloppyFile() && vDevice instanceof VirtualDisk && parent instanceof VddkVm)
		{
			// Capacity stays in KB here; the adapter type comes from the controller looked up by
			// key, the disk type from the backing.
			vddkDisk = new VirtualDiskItem(context, PathUtil.getFileName(this.item.getLabel2()), refId, vDevice.getKey(), ((VirtualDisk)vDevice).getCapacityInKB(), getAdapterType(parent.findDeviceByKey(vDevice.getControllerKey())), getDiskType(vDevice.getBacking()));
		}

		setEntityPath(this.item.getEntityPath());

		this.init(exCtx);
	}

	VmDiskDrive(ConnectionContext context, short kind, int flags, int size, String name, byte[] data)
	{
		super(context, kind, flags, size, name, data);
	}

	public static VmDiskDrive create(ConnectionContext context, FileEntry item, ListPair exCtx, VmConfig parent, ConnectionState owner, VirtualDevice vDevice)
	{
		// Returns null instead of throwing when any required argument is null; exCtx alone may be
		// null.
		if (context == null || item == null || parent == null || owner == null || vDevice == null) return null;
		return new VmDiskDrive(context, item, exCtx, parent, owner, vDevice);
	}

	@Override
	public ObjectType getType2()
	{
		return type;
	}

	@Override
	public String getContainerPath()
	{
		// Floppy drives, VDDK disks and other hard disks each report a different container kind.
		if (this.isFloppyFile())
		{
			return VSphereObjectKind.VmFloppyDrive.toString();
		}
		else
		{
			if (vddkDisk != null) return VSphereObjectKind.VddkVmHardDisk.toString();
			else return VSphereObjectKind.VmHardDisk.toString();
		}
	}

	@Override
	public String getSearchPath()
	{
		return "";
	}

	@Override
	public ManagedEntity getManagedObject()
	{
		return null;
	}

	@Override
	public ManagedEntity getEntity2()
	{
		return getManagedObject();
	}

	@Override
	public ManagedEntity findEntity()
	{
		// A drive has no managed entity of its own, so lookup goes to the parent VM when one is
		// set.
		if (parent != null) return parent.findEntity();
		return super.findEntity();
	}

	@Override
	public boolean checkEntity(ManagedEntity entity)
	{
		return false;
	}

	@Override
	public ArrayList getChildren(boolean showAll)
	{
		return null;
	}

	@Override
	public boolean isSupported()
	{
		return false;
	}

	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public boolean applyToEntity(ManagedEntity entity, boolean isBackupSet, boolean enabled)
	{
		return true;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		if (!(o instanceof VmDiskDrive)) return false;
		VmDiskDrive check = (VmDiskDrive)o;
		// Two drives are equal exactly when their checksum fields match, whatever their other
		// fields hold.
		return checksum == check.checksum;
	}

	@Override
	public String getLabel3()
	{
		// The session chooses between the device key, e.g. "1000_2", and the drive's name as
		// label.
		if (getContext().getSession().useDeviceKeyLabel()) return deviceKey;
		else return getName2();
	}

	@Override
	public boolean isSelectable()
	{
		return false;
	}

	@Override
	public boolean isCompound()
	{
		return true;
	}

	@Override
	public String getTitle()
	{
		String title = super.getTitle();

		// A parent title P and own title T give "P/T".
		if (parent != null) title = parent.getTitle() + "/" + title;

		return title;
	}

	@Override
	public ArrayList loadItems()
	{
		// Without a parent there are no items; an empty result is also returned as null.
		if (parent == null) return null;
		ArrayList res = new ArrayList();

		if (vddkDisk != null)
		{
			try
			{
				// A VDDK drive yields a single config item; a creation failure leaves the list
				// empty.
				res.add(FileVmVddkDiskConfig.create(getContext(), vddkDisk, null, parent.getDatastoreName(), getName2(), this));
			}
			catch (Exception ex)
			{
			}
		}
		else
		{
			// Otherwise keeps the parent's files with the same file type and label as this drive's
			// file, skipping any that fail to wrap.
			ArrayList vmFiles = parent.getFiles2(false);
			for (int i = 0; vmFiles != null && i < vmFiles.size(); i++)
			{
				InventoryItem item = (InventoryItem)vmFiles.get(i);
				if (item.getFileType() != this.item.getFileType()) continue;
				if (!item.getLabel2().equals(this.item.getLabel2())) continue;
				try
				{
					res.add(VmDiskFile.create(getContext(), (FileEntry)item.getValueObject(), null, parent.getDatastoreName(), getName2(), this, false));
				}
				catch (Exception ex)
				{
				}
			}
		}

		if (res.size() > 0) return res;
		else return null;
	}

	@Override
	protected String computeEntityKey()
	{
		// a disk belongs to its VM, so its key is built on the VM's key
		if (parent != null) return parent.getEntityKey() + "/" + getName2();
		return getName2();
	}

	@Override
	public String getParentLink()
	{
		// No parent link while the parent VM reports a changed address.
		if (parent != null && parent.getAddressIfChanged() != null)
		{ return null; }
		else
		{ return super.getParentLink(); }
	}

	public String getRefId()
	{
		return refId;
	}

	public VmConfig getParent()
	{
		return parent;
	}

	@Override
	public ConnectionState getDefaultMode()
	{
		return owner;
	}

	public boolean isFloppyFile()
	{
		return FileType.VmFloppyFile == item.getFileType();
	}

	public int getVddkDiskKey()
	{
		// The device key of the VDDK disk, or -1 when the drive has none.
		return vddkDisk != null ? vddkDisk.getIndex() : -1;
	}

	/**
	 * Requires a snapshot with change tracking enabled and a set vddkDisk. In full-check mode it
	 * only opens and closes the disk item and returns null; otherwise it returns a delta config
	 * over the changed extents.
	 */
	private FileVmVddkDeltaConfig buildDeltaSpec(VirtualMachineSnapshot snapshot, VddkSession ssInfo, VddkDisk options, String transportModes, String ip, String selfName, boolean isFullCheck) throws VddkException, VddkDeltaException
	{
		if (snapshot == null) throw new VddkException("Not snapshot");

		if (!snapshot.getConfig().getChangeTrackingEnabled()) throw new VddkException("Changed Block Tracking (CBT) option is not enabled");

		VirtualDevice[] virtualDevs = snapshot.getConfig().getHardware().getDevice();
		VirtualMachine vm = this.getParent().getEntity2();
		long capacity = 0;
		VirtualDeviceBackingInfo backingInfo = null;
		if (virtualDevs != null)
		{
			for (VirtualDevice dev : virtualDevs)
			{
				if (dev instanceof VirtualDisk)
				{
					if (vddkDisk.getIndex() == dev.getKey())
					{
						// KB to bytes by shifting left ten bits, e.g. 2048 KB gives 2097152 bytes.
						capacity = ((VirtualDisk)dev).getCapacityInKB() << 10;
						backingInfo = dev.getBacking();
						break;
					}
				}
			}
		}

		// When no snapshot device matches the disk's key, the backing stays null and getChangeId2
		// throws.
		String changeId = getChangeId2(backingInfo);

		if (changeId == null) throw new VddkDeltaException("VM virtual device is not support to use VDDK [Reason: No next change ID]");

		long startOffset = 0;
		ArrayList<Extent> extents = new ArrayList<Extent>();
		// The value normalized from the transport modes is passed to both the changed-area query
		// and the disk item.
		String _selfName = VddkChangeIds.normalize(transportModes);

		CbtDisk diskItem = new CbtDisk(getContext(), vddkDisk.getVddkName(ip, selfName), vddkDisk.getVddkName((String)null, (String)null), this, _selfName, changeId);

		boolean dsIsNfs = VirtualDiskItem.isNfs(getContext().getSession().getDatastore(this.refId));
		boolean notUseVmdkFallback = VddkChangeIds.isFullDiskAllowed(_selfName);

		// On NFS datastores where the full disk is allowed, no query is made at all.
		if (dsIsNfs && notUseVmdkFallback)
		{
			// the whole disk as one changed extent
			extents.add(new Extent(0, vddkDisk.getCapacityKb() << 10));
		}
		else
		{
			try
			{
				while (true)
				{
					// Each reply covers a range from its start offset and the next query starts
					// right after it, e.g. start 0 and length 1073741824 move the offset to
					// 1073741824, until capacity is reached.
					DiskChangeInfo changedAreas = vm.queryChangedDiskAreas(snapshot, this.getVddkDiskKey(), startOffset, _selfName);
					if (changedAreas == null) throw new VddkDeltaException("No delta info returned");

					// A full check needs only one successful reply.
					if (isFullCheck) break;

					DiskChangeExtent[] diffExtArr = changedAreas.getChangedArea();

					if (diffExtArr != null)
					{
						for (DiskChangeExtent ext : diffExtArr)
						{
							extents.add(new Extent(ext.getStart(), ext.getLength()));
						}
					}

					startOffset = changedAreas.startOffset + changedAreas.length;

					if (startOffset >= capacity) break;
				}
			}
			catch (Exception ex)
			{
				// The whole-disk fallback applies only outside full checks and when the full disk
				// is allowed; otherwise the error is rethrown wrapped.
				if (isFullCheck || !notUseVmdkFallback)
				{
					throw new VddkDeltaException("Fail to generate VDDK delta information", ex);
				}

				// fall back to the whole disk as one changed extent
				extents.clear();
				extents.add(new Extent(0, vddkDisk.getCapacityKb() << 10));
				// The note records why the disk item covers the whole disk.
				diskItem.setNote("Fail to generate VDDK delta information");
			}
		}

		if (isFullCheck)
		{
			// A full check opens and closes the disk item and builds no config.
			diskItem.open(ssInfo, options, true);
			diskItem.close();
			return null;
		}
		else
		{
			diskItem.collectChanges(ssInfo, options, extents);
			return FileVmVddkDeltaConfig.create(getContext(), diskItem, null, parent.getDatastoreName(), getName2(),
			                               this);
		}
	}

	public FileVmVddkDeltaConfig createVddkSpec(VddkSession ssInfo, VddkDisk options, String transport, String ip, String selfName) throws VddkException, VddkDeltaException
	{
		// Floppy drives get no spec and return null; others build a delta on the parent's
		// snapshot.
		if (!this.isFloppyFile())
		{
			getContext().getSession().log("VmDriveConfig.createVddkSpec() : " + this.getEntityKey() + " (VDDK refID) : " + transport);
			return this.buildDeltaSpec(parent.getSnapshot(), ssInfo, options, transport, ip, selfName, false);
		}
		return null;
	}

	/**
	 * Whether the disk drops its writes when the VM powers off (nonpersistent modes).
	 */
	public boolean isNonPersistent()
	{
		return nonPersistent;
	}

	/**
	 * Only the five flat and sparse backing types listed carry a disk mode here; any other
	 * backing, such as raw disk mappings, gives null.
	 */
	private static String diskModeOf(VirtualDeviceBackingInfo backing)
	{
		if (backing instanceof VirtualDiskFlatVer1BackingInfo) return ((VirtualDiskFlatVer1BackingInfo)backing).getDiskMode();
		if (backing instanceof VirtualDiskFlatVer2BackingInfo) return ((VirtualDiskFlatVer2BackingInfo)backing).getDiskMode();
		if (backing instanceof VirtualDiskSparseVer1BackingInfo) return ((VirtualDiskSparseVer1BackingInfo)backing).getDiskMode();
		if (backing instanceof VirtualDiskSparseVer2BackingInfo) return ((VirtualDiskSparseVer2BackingInfo)backing).getDiskMode();
		if (backing instanceof VirtualDiskSeSparseBackingInfo) return ((VirtualDiskSeSparseBackingInfo)backing).getDiskMode();
		return null;
	}

	public boolean hasVddk()
	{
		return vddkDisk != null;
	}

	/**
	 * Flat ver2, raw mapping ver1, raw ver2, seSparse and sparse ver2 backings carry a change ID;
	 * any other backing, including null, throws.
	 */
	private String getChangeId2(VirtualDeviceBackingInfo vdbInfo) throws VddkException
	{
		if (vdbInfo instanceof VirtualDiskFlatVer2BackingInfo)
		{
			return ((VirtualDiskFlatVer2BackingInfo)vdbInfo).getChangeId();
		}
		else if (vdbInfo instanceof VirtualDiskRawDiskMappingVer1BackingInfo)
		{
			return ((VirtualDiskRawDiskMappingVer1BackingInfo)vdbInfo).getChangeId();
		}
		else if (vdbInfo instanceof VirtualDiskRawDiskVer2BackingInfo)
		{
			return ((VirtualDiskRawDiskVer2BackingInfo)vdbInfo).getChangeId();
		}
		else if (vdbInfo instanceof VirtualDiskSeSparseBackingInfo)
		{
			return ((VirtualDiskSeSparseBackingInfo)vdbInfo).getChangeId();
		}
		else if (vdbInfo instanceof VirtualDiskSparseVer2BackingInfo)
		{
			return ((VirtualDiskSparseVer2BackingInfo)vdbInfo).getChangeId();
		}

		throw new VddkException("VM virtual device is not support to use VDDK [Reason: Unknown VirtualDeviceBackingInfo]");
	}

	private String toDiskType(Boolean thinProvisioned, Boolean eagerlyScrub, Boolean diskSeSparse)
	{
		// Precedence is thin, then eagerly scrubbed, then seSparse, else preallocated; a null
		// Boolean counts as false.
		if (thinProvisioned != null && thinProvisioned)
		{
			return VirtualDiskType.thin.toString();
		}
		else if (eagerlyScrub != null && eagerlyScrub)
		{
			return VirtualDiskType.eagerZeroedThick.toString();
		}
		else if (diskSeSparse != null && diskSeSparse)
		{
			return VirtualDiskType.seSparse.toString();
		}
		else
		{
			return VirtualDiskType.preallocated.toString();
		}
	}

	/**
	 * The provisioning type of the drive's disk; null for a drive without one.
	 */
	public String getDiskType()
	{
		return vddkDisk != null ? vddkDisk.getDiskType() : null;
	}

	public String getDiskType(VirtualDeviceBackingInfo vdbInfo)
	{
		// Flat ver1 maps to preallocated, both sparse versions to seSparse, flat ver2 by its
		// flags; other backings give null.
		if (vdbInfo instanceof VirtualDiskFlatVer1BackingInfo)
		{
			return toDiskType(false, false, false);
		}
		else if (vdbInfo instanceof VirtualDiskFlatVer2BackingInfo)
		{
			return toDiskType(((VirtualDiskFlatVer2BackingInfo)vdbInfo).getThinProvisioned(), ((VirtualDiskFlatVer2BackingInfo)vdbInfo).getEagerlyScrub(), false);
		}
		else if (vdbInfo instanceof VirtualDiskSparseVer1BackingInfo)
		{
			return toDiskType(false, false, true);
		}
		else if (vdbInfo instanceof VirtualDiskSparseVer2BackingInfo)
		{
			return toDiskType(false, false, true);
		}
		return null;
	}

	private String getAdapterType(VirtualDevice controller)
	{
		// LSI Logic and LSI Logic SAS both map to lsiLogic; an unknown or null controller gives
		// null.
		if (controller instanceof VirtualIDEController)
		{
			return VirtualDiskAdapterType.ide.toString();
		}
		else if (controller instanceof VirtualBusLogicController)
		{
			return VirtualDiskAdapterType.busLogic.toString();
		}
		else if (controller instanceof VirtualLsiLogicController || controller instanceof VirtualLsiLogicSASController)
		{
			return VirtualDiskAdapterType.lsiLogic.toString();
		}
		else if (controller instanceof ParaVirtualSCSIController)
		{
			return "pvscsi";
		}
		return null;
	}

	/**
	 * Configured once it holds its disk reference, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return refId != null;
	}
}
