/*
 * Represents a virtual machine as an inventory object. serialize captures the live VM's hardware
 * version, template flag, configuration path and its resource pool, host and datacenter links;
 * deserialize reads them back in the same order. Those saved fields later drive registering the VM
 * again (isReady through createVm or registerInApp), moving and renaming it (reconfigure), or
 * retargeting it to another folder, host, pool and datastore (relocate). Disk devices and VM files
 * are listed through VmFileSet; the file list and the name are cached, and the raw and independent
 * disk flags are refreshed on each scan. rewriteFile copies a configuration file while rewriting
 * disk paths and dropping uuid lines. create picks VddkVm when that is supported and otherwise
 * builds this class.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.StringUtil;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskMode;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualFloppy;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import lombok.SneakyThrows;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * This base class is used for normal vm (full configuration information includes hardware and
 * all its files)
 */
public class VmConfig extends InventoryObject
{
	/**
	 * Keys that addSkipKeys would append to a rewritten .vmx; while this is null, no key is added.
	 */
	private static final String[] ignoredKeys = null;
	/**
	 * When rewriteFile runs with overwrite set on a .vmx, any line containing one of these texts
	 * is dropped from the copy.
	 */
	private static final String[] uuidKeys = new String[]{"uuid.bios", "uuid.location", "vc.uuid"};
	
	private static final ObjectType entityType = ObjectType.VirtualMachine;
	
	/**
	 * Datastore path of the VM configuration file: taken from the live VM in serialize, decoded in
	 * deserialize and replaced by relocate; isConfigured tests it for null.
	 */
	protected String vmPath;
	/**
	 * Filled from the VM config version in serialize or read back in deserialize; relocate refuses
	 * a host whose version does not support it.
	 */
	private String hardwareVersion;
	protected ManagedEntityLink resourcePoolRef;
	protected ManagedEntityLink hostRef;
	protected ManagedEntityLink datacenterRef;
	protected boolean template;

	/**
	 * Written by serialize and read back with false as the default; when false, listDisks leaves
	 * out independent disks and isFileListingEnabled returns false.
	 */
	private boolean includeIndependentDisks = true;
	/**
	 * hasIndependentDisks and hasRawDisks are reset and recomputed by each listFilesInternal,
	 * listDisks or refreshDiskFlags call, so they reflect the latest scan only.
	 */
	private boolean hasIndependentDisks = false;
	private boolean hasRawDisks = false;
	/**
	 * An empty or null value means not yet loaded; getVmName fills it on first use and keeps it
	 * after that.
	 */
	private String cachedName = "";
	protected VirtualMachine vm;
	/**
	 * Null until getFiles2 first runs; it stays null when listing finds nothing or fails, so the
	 * next getFiles2 call lists again.
	 */
	private ArrayList cachedFiles;
	private VirtualMachineSnapshot snapshot = null;
	/**
	 * Set only by markSnapshotsRemoved and never cleared in this class.
	 */
	private boolean snapshotsRemoved = false;
 	
	/**
	 * called from VmConfig.create(...) 
	 */
	protected VmConfig(ConnectionContext ctx, VirtualMachine vm, ListPair pair)
	{
		// vm is assigned before init(pair) runs.
		this(ctx, (short)0, 0, 0, "<INIT>", emptyBytes);		
		this.vm = vm;
		init(pair);
	}
	
	VmConfig(ConnectionContext ctx, short file, int req, int seq, String alias, byte[] buf)
	{
		super(ctx, file, req, seq, alias, buf);
	}
	
	
		
	/**
	 * Static factory method for use Vm or VddkVm.
	 * 
	 * @return	Null if ctx or vm is null
	 */
	public static VmConfig create(ConnectionContext ctx, VirtualMachine vm, ListPair pair, boolean canUseVddk)
	{

		// A null context or VM gives null rather than an object that cannot reach the server.
		if(ctx == null || vm == null)
		{
			return null;
		}
		// Any exception from the support check or from VddkVm.create is swallowed and the plain
		// VmConfig below is built instead.
		if(canUseVddk)
		{
			try
			{
				VddkVm.checkSupported(ctx.getVmManager(), vm);
				return VddkVm.create(ctx, vm, pair);
			} catch(Exception ignored)
			{
			}
		}
		return new VmConfig(ctx, vm, pair);
	}
	
	@Override
	public ObjectType getType2()
	{
		return entityType;
	}
	
	/*
	 * get ContainerId
	 */
	@Override
	public String getContainerPath()
	{	
		// Templates and ordinary VMs are filed under different container kinds.
		if(isTemplate2())
		{
			return EntityKind.VmTemplate.toString();
		}
		return EntityKind.Vm.toString();
	}
	
	/*
	 * get inventory children name
	 */
	@Override
	public String getSearchPath()
	{
		return "VirtualMachine";
	}

	@Override
	public VirtualMachine getManagedObject()
	{
		return vm;
	}

	public ManagedEntityLink getResourcePoolRef()
	{
		return resourcePoolRef;
	}

	/**
	 * The link to the folder that holds the VM (the parent link the base keeps).
	 */
	public ManagedEntityLink getFolderRef()
	{
		return entityRef;
	}

	@Override
	public VirtualMachine getEntity2()
	{
		return getManagedObject();
	}

	@Override
	public ManagedEntity matchEntity(ManagedEntity me)
	{
		ManagedEntity mer = null;
		if(me != null && me instanceof VirtualMachine)
		{
			// Matches only when the candidate's configuration file path equals vmPath exactly; any
			// other entity, or null, gives null.
			if(((VirtualMachine)me).getConfig().getFiles().getVmPathName().equals(vmPath))
			{
				mer = me;
			}
		}
		return mer;
	}

	@Override
	public ManagedEntity findEntity()
	{
		try
		{
			// Looks the VM up by the resolved datacenter and vmPath; any exception, including an
			// unresolved or non-datacenter link, yields null.
			return getContext().getVmManager().findVm((Datacenter)datacenterRef.checksum(),
				vmPath);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	@Override
	public boolean checkEntity(ManagedEntity mor)
	{
		if(mor instanceof VirtualMachine)
		{
			try
			{
				// Copies this object's filters into a fresh pair, builds a plain non-VDDK VmConfig
				// for the candidate and compares the two with equals, which looks only at the
				// checksum fields; any failure gives false.
				ListPair pair = ListPair.create();
				exportTo(pair);
				VmConfig other = create(getContext(), (VirtualMachine)mor, pair, false);
				return equals(other);
			}
			catch(Exception e)
			{
			}
		}
		return false;
	}
	
	/**
	 * export available disk files
	 * 
	 * @param recursive
	 * @return
	 */
	@Override
 	public ArrayList getChildren(boolean recursive)
	{
		// vm disk can not be a single item. only when the whole vmConfig was
		// selected, all disks belong to this vm can be processed for backup
 		return listDisksWithRetry(recursive, 0);
	}
	
	@Override
	public boolean isReady()
	{
		// The host link must resolve to a HostSystem or false is returned. If the pool belongs to
		// a vApp the VM is registered through the app; otherwise a missing folder link is
		// recovered first and the destination must be a Folder. Exceptions, including a pool that
		// is not a ResourcePool, are logged as create faults and give false.
		ManagedEntity destE = resolveEntityRef();
		ManagedEntity poolE = resourcePoolRef.checksum();
		ManagedEntity hostE = hostRef.checksum();
		boolean ret;
		VirtualApp app = null;
		if(poolE != null)
		{
			app = getContext().getVirtualApp(poolE);
		}	
		try
		{
			if(hostE == null || !(hostE instanceof HostSystem))
			{
				return false;
			}
			if(app != null)
			{
				ret = registerInApp(app, (ResourcePool)poolE, (HostSystem)hostE);
			}
			else
			{
				if(entityRef.isMissing()) // try to figure out a viable folder
				{
					entityRef.recoverFolder();
					destE = resolveEntityRef();
				}
				if(destE == null || !(destE instanceof Folder))
				{
					return false;
				}
				ret = createVm((Folder)destE, (ResourcePool)poolE, (HostSystem)hostE);
			}
		}
		catch(Exception e)
		{
			logCreateFault(e, "");
			ret = false;
		}
		return ret;
	}
	
	public boolean reconfigure(VirtualMachine vmConf, boolean needMove, boolean applyCfg)
	{
		if(vmConf == null)
		{
			return false;
		}	
		// vm is replaced before any step, so later calls use the new entity even when this method
		// returns false.
		vm = vmConf;
		try
		{
			// Any exception during the move or rename is logged and returns false before applyCfg
			// runs. A failed task also returns false.
			if(needMove)
			{
				try
				{
					ManagedEntity destE = resolveEntityRef();
					ManagedEntity poolE = resourcePoolRef.checksum();;
					VirtualApp app = null;
					if(poolE != null)
					{
						app = getContext().getVirtualApp(poolE);
					}
					if(app != null)
					{
						// Inside a vApp the VM is moved only when its current vApp path differs
						// from the target's, so a VM already in place is left alone.
						if(!getContext().getEntityPath(app, false).equals(getContext().getEntityPath(getContext().getVirtualApp(vm), false)))
						{
							app.moveIntoResourcePool(new ManagedEntity[] {vm});
						}
					}
					else
					{// change container -> pool -> rename
						if(entityRef.isMissing())
						{	
							entityRef.recoverFolder();
							destE = resolveEntityRef();
						}
						if(destE != null && destE instanceof Folder)
						{
							// Paths are compared so the folder move task runs only when the VM
							// sits in another folder.
							if(!getContext().getEntityPath(destE, false).equals(getContext().getEntityPath(getContext().getParentFolder(vm), false)))
							{
								Task task = ((Folder)destE).moveIntoFolder_Task(new ManagedEntity[] {vm});
								if(!getContext().waitForTask(task))
								{
									logConfigFault(task.getTaskInfo().error.fault, "");
									return false;
								}
							}
						}
					}
					// The pool move runs after the folder or vApp step and in both branches, again
					// only when the current pool path differs.
					if(poolE != null && poolE instanceof ResourcePool)
					{
						ResourcePool currPool = vm.getResourcePool();
						if(currPool != null && !getContext().getEntityPath(poolE, false).equals(getContext().getEntityPath(currPool, false)))
						{
							((ResourcePool)poolE).moveIntoResourcePool(new ManagedEntity[] {vm});
						}
					}
					// The rename comes last and runs only when the display name differs from the
					// live name; a failed rename task logs the task's fault.
					if(!getDisplayName().equals(getContext().getEntityName(vm)))
					{
						Task task = vm.rename_Task(getDisplayName());
						if(!getContext().waitForTask(task))
						{
							logConfigFault(task.getTaskInfo().error.fault, "");
							return false;
						}
					}
				}
				catch(Exception e)
				{
					logConfigFault(e, "");
					return false;
				}
			}
			if(applyCfg)
			{
				// Configuration is applied even when needMove is false, and only after every move
				// and rename has succeeded.
				super.applyConfig();
			}
		}
		catch(Exception e)
		{
			logConfigFault(e, "");
			return false;
		}
		return true;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}
	

	public boolean isPoweredOn()
	{
		// Same test as isPoweredOff and isSuspended, read through getDefaultMode, so a VM that is
		// not connected is never reported as powered on.
		ConnectionState mode = getDefaultMode();
		if(mode == ConnectionState.PowerOn)
			return true;
		else
			return false;
	}

	public boolean isPoweredOff()
	{
		return getDefaultMode() == ConnectionState.PowerOff;
	}

	public boolean isSuspended()
	{
		return getDefaultMode() == ConnectionState.Suspended;
	}

	/**
	 * Whether the guest tools run in the VM, which a quiesced snapshot needs.
	 */
	public boolean isToolsRunning()
	{
		// The status is compared as a string, so a VM without guest info counts as not running.
		return vm != null && vm.getGuest() != null && "guestToolsRunning".equals(vm.getGuest().getToolsRunningStatus());
	}

	public boolean canQuiesce()
	{
		return vm != null && vm.getCapability() != null && vm.getCapability().isQuiescedSnapshotsSupported();
	}

	/**
	 * The VM's BIOS uuid, "" when it can't be read.
	 */
	public String getUuid()
	{
		return getContext().getVmManager().getVmUuid(vm);
	}

	/**
	 * The virtual hardware version ("vmx-13") taken or read back with the VM.
	 */
	public String getVmVersion()
	{
		return hardwareVersion;
	}

	@Override
	public boolean needsSerialization()
	{
		// True only for a connected VM; vm must be non-null here, since it is dereferenced without
		// a check.
		return vm.getRuntime().getConnectionState() == VirtualMachineConnectionState.connected;
	}

	@Override
	public ConnectionState getDefaultMode()
	{
 		// Power state is consulted only for a connected VM. For example, connected and suspended
 		// gives Suspended, connected with any other power state gives Connected, and disconnected
 		// gives Disconnected whatever the power state. Without a vm the base class decides.
 		if(vm != null)
		{
			VirtualMachineConnectionState conn = vm.getRuntime().getConnectionState();
			if(conn == VirtualMachineConnectionState.connected)
			{
				VirtualMachinePowerState power = vm.getRuntime().getPowerState();
				
				if(power == VirtualMachinePowerState.poweredOn)
					return ConnectionState.PowerOn;
				else if(power == VirtualMachinePowerState.poweredOff)
					return ConnectionState.PowerOff;
				else if(power == VirtualMachinePowerState.suspended)
					return ConnectionState.Suspended;
				else
					return ConnectionState.Connected;
			}
			else if(conn == VirtualMachineConnectionState.disconnected)
				return ConnectionState.Disconnected;
			else if(conn == VirtualMachineConnectionState.orphaned)
				return ConnectionState.Orphaned;
			else if(conn == VirtualMachineConnectionState.inaccessible)
				return ConnectionState.InAccessible;
			else if(conn == VirtualMachineConnectionState.invalid)
				return ConnectionState.InValid;
			else
				return ConnectionState.Unknown;
		}
		return super.getDefaultMode();
	}

	@Override
	@SneakyThrows
	public void serialize(DataOutput out)
	{
		// Fields are refreshed from the live VM as they are written, and the order here must match
		// deserialize exactly: base data, hardware version, template flag, the independent disk
		// flag, encoded path, then the pool, host and datacenter links. SneakyThrows lets checked
		// exceptions pass without being declared.
		super.serialize(out);
		hardwareVersion = vm.getConfig().getVersion();
		writeString(out, hardwareVersion);
		template = vm.getConfig().isTemplate();
		writeBoolean(out, template);
		writeBoolean(out, includeIndependentDisks);
		vmPath = vm.getConfig().getFiles().getVmPathName();
		writeString(out, getContext().encodePath(vmPath));
		resourcePoolRef = new ManagedEntityLink(getContext(), vm.getResourcePool());
		resourcePoolRef.write(out);
		hostRef = new ManagedEntityLink(getContext(), vm.getRuntime().getHost());
		hostRef.write(out);
		datacenterRef = new ManagedEntityLink(getContext(), getContext().getDatacenter(vm));
		datacenterRef.write(out);
	}
	
	@Override
	public void deserialize(DataInput in)
	{
		// Reads in the same order serialize writes; each link starts empty, is read from the
		// stream and is registered in loadedFields.
		super.deserialize(in);
		hardwareVersion = readString(in, (String)null);
		template = readBoolean(in, false);
		includeIndependentDisks = readBoolean(in, false);
		vmPath = getContext().decodePath(readString(in, (String)null));
		resourcePoolRef = new ManagedEntityLink(getContext(), (ManagedEntity)null);
		resourcePoolRef.read(in);
		loadedFields.add(resourcePoolRef);
		hostRef = new ManagedEntityLink(getContext(), (ManagedEntity)null);
		hostRef.read(in);
		loadedFields.add(hostRef);
		datacenterRef = new ManagedEntityLink(getContext(), (ManagedEntity)null);
		datacenterRef.read(in);
		loadedFields.add(datacenterRef);
	}	
	
	@Override
	public String getLabel3()
	{
		// The live VM name is used only when connected and non-empty; otherwise the base label is
		// kept.
		if(vm != null && needsSerialization())
		{
			String ret = getVmName();
			if(ret != null && ret.length() != 0)
			{
				return ret;
			}
		}
		return super.getLabel3();
	}

	@Override
	protected void setParentAddress(String parentPath)
	{
		// The given parentPath is ignored; the address is always the hidden VM path joined with
		// this VM's label.
		super.setParentAddress(VMHostVCenter.getVmHiddenPath() + "/" + getLabel3());
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
		{
			return false;
		}
		if(!(obj instanceof VmConfig))
		{
			return false;
		}
		VmConfig vc = (VmConfig)obj;
		// Two configurations are equal when their checksums match, whatever their other fields
		// hold.
		return (this.checksum == vc.checksum);
	}

	@Override
	public String getTypeLabel()
	{
		// The hardware version doubles as the type label, so it is null before serialize or
		// deserialize has set it.
		return hardwareVersion;
	}

	@Override
	public boolean existsInInventory()
	{
		// Templates have no pool, so for them the base check is enough; a normal VM must also be
		// found as a node under its resource pool path plus display name.
		boolean ret = super.existsInInventory();
		if(ret && !isTemplate2())
		{
			// the entity exists; the vm must also be found under its resource pool
			String vmPath = resourcePoolRef.joinPath(getDisplayName());
			return getContext().findNode(vmPath) != null;
		} 
		return ret;
	}
	
	public ManagedEntityLink getHostRef()
	{
		return hostRef;
	}
	
	public ManagedEntityLink getDatacenterRef()
	{
		return datacenterRef;
	}

	protected ArrayList listFilesInternal(boolean recursive, boolean includeDisks)
			throws IOException
	{
		// Gives null when there is no live connected VM, and also when no file is found, so
		// callers never get an empty list.
		if(vm == null || !needsSerialization())
		{
			return null;
		}
		ListPair pair = ListPair.create();
		pair.setRecursive(recursive);
		getContext().applyFilters(pair, includeList, excludeList, vm);
		ArrayList ret = new ArrayList();
		FileEntry file = null;
		VmFileSet vmss =
			new VmFileSet(vmPath, getContext().getVmManager(), vm, getContext().getServerType());
		ArrayList independentDisks = vmss.getIndependentDisks();
		// The independent disk flag is set from the file set even when those disks are excluded
		// from the listing.
		if(independentDisks != null && independentDisks.size() > 0)
		{
			hasIndependentDisks = true;
		}
		else
		{
			hasIndependentDisks = false;
		}
		// includeDisks passes an empty exclusion list so independent disks are listed too;
		// otherwise they are excluded.
		if(includeDisks)
		{
			vmss.setExcludedDisks(new ArrayList(1));
		}
		else
		{
			vmss.setExcludedDisks(independentDisks);
		}
		hasRawDisks = vmss.hasRawDisks();
		SortedSet set = vmss.getPrimaryFiles();
		Iterator diskIt = set.iterator();
		while(diskIt.hasNext())
		{
			file = (FileEntry)diskIt.next();
			if(shouldSkip(file))
			{
				continue;
			}
			
			VmDiskFile disk = null;
			// In non-recursive mode null placeholders are added, so the list size still counts the
			// files without building their items.
			if(recursive)
			{
				disk = VmDiskFile.create(getContext(), file, pair, getDatastoreName(), "", this, true);
				// Only primary files get a copy mode, taken from the shouldSkipDisk hook.
				disk.setCopyMode(shouldSkipDisk(file));
				getContext().logDebug("[VmConfig.listAll] " + disk.getDisplayName() + " : " +
					disk.getFileType() + " : " + disk.getLabel2() + "\t[" +
									file.getPath() + "]");
			}
			ret.add(disk);
		}
		
		// Secondary files are built the same way but with false as the last argument and no copy
		// mode.
		set = vmss.getSecondaryFiles();
		diskIt = set.iterator();
		while(diskIt.hasNext())
		{
			file = (FileEntry)diskIt.next();
			if(shouldSkip(file))
			{
				continue;
			}
			
			VmDiskFile disk = null;
			if(recursive)
			{
				disk = VmDiskFile.create(getContext(), file, pair, getDatastoreName(), "", this, false);
				getContext().logDebug("[VmConfig.listAll] " + disk.getDisplayName() + " : " + 
					disk.getFileType() + " : " + disk.getLabel2() + "\t[" + file.getPath() + "]");
			}
			ret.add(disk);
		}
		if(ret.size() > 0)
		{
			return ret;	
		}
		return null;
	}

	protected boolean shouldSkip(FileEntry fe)
	{
		// Hook that returns false here, so no file is skipped.
		return false;
	}

	protected boolean shouldSkipDisk(FileEntry fe)
	{
		// Hook that returns false here, so every primary file gets copy mode false.
		return false;
	}

	private ConnectionState getDiskType(VirtualDeviceBackingInfo backing)
	{
		// A raw mapping is RawDisc whatever its mode. Flat and sparse backings of both versions
		// supply a disk mode; any other backing keeps the empty mode and ends up NormalDisc. For
		// example, a FlatVer2 backing in independent_persistent mode gives IndependentDisc.
		String mode = "";
		if(backing instanceof VirtualDiskFlatVer1BackingInfo)
		{
			mode = ((VirtualDiskFlatVer1BackingInfo)backing).getDiskMode();
		}
		else if(backing instanceof VirtualDiskFlatVer2BackingInfo)
		{
			mode = ((VirtualDiskFlatVer2BackingInfo)backing).getDiskMode();
		}
		else if(backing instanceof VirtualDiskRawDiskMappingVer1BackingInfo)
		{
			return ConnectionState.RawDisc;
		}
		else if(backing instanceof VirtualDiskSparseVer1BackingInfo)
		{
			mode = ((VirtualDiskSparseVer1BackingInfo)backing).getDiskMode();
		}
		else if(backing instanceof VirtualDiskSparseVer2BackingInfo)
		{
			mode = ((VirtualDiskSparseVer2BackingInfo)backing).getDiskMode();
		}
		if(mode.equals(VirtualDiskMode.independent_nonpersistent.toString()) ||
				mode.equals(VirtualDiskMode.independent_persistent.toString()))
		{
			return ConnectionState.IndependentDisc;
		}
		else
		{
			return ConnectionState.NormalDisc;
		}
	}

	/**
	 * export available disk files
	 * 
	 * @param recursive
	 * @return
	 */
	protected ArrayList listDisks(boolean recursive)
	{
		// Walks the hardware devices rather than the file set: only disks and floppies with a file
		// backing count, and null comes back when there is no live connected VM or no matching
		// device.
		if(vm == null || !needsSerialization())
		{
			return null;
		}
		ListPair pair = ListPair.create();
		pair.setRecursive(recursive);
		getContext().applyFilters(pair, includeList, excludeList, vm);
		ArrayList ret = new ArrayList();
		VirtualDeviceBackingInfo backing;
		VirtualDeviceFileBackingInfo fileBacking;
		VmDiskDrive disk = null;
		FileEntry file;
		VmFileSet vmss =
			new VmFileSet(vmPath, getContext().getVmManager(), vm, getContext().getServerType());
		// Both flags are reset so they describe this scan only.
		hasRawDisks = false;
		hasIndependentDisks = false;
		VirtualDevice[] devices =
			vm.getConfig().getHardware().getDevice();
		for(int i = 0; devices != null && i < devices.length; i++)
		{
			if(devices[i] instanceof VirtualDisk || devices[i] instanceof VirtualFloppy)
			{
				backing = devices[i].getBacking();
				if(!(backing instanceof VirtualDeviceFileBackingInfo))
				{
					continue;
				}
				ConnectionState type = getDiskType(backing);
				// Excluded independent disks are skipped before the flags are set, so
				// hasIndependentDisks then stays false for them.
				if(!includeIndependentDisks && type == ConnectionState.IndependentDisc)
				{
					continue;
				}
				if(type == ConnectionState.RawDisc)
				{
					hasRawDisks = true;
				}
				else if(type == ConnectionState.IndependentDisc)
				{
					hasIndependentDisks = true;
				}
				disk = null;
				if(recursive)
				{
					fileBacking = (VirtualDeviceFileBackingInfo)backing;
					// The backing file name is looked up in the file set, and the pair name is set
					// to the device label so each drive item carries its own label.
					FileQuery query = new FileQuery(fileBacking.getFileName());
					file = vmss.find(query);
					pair.setName(devices[i].getDeviceInfo().getLabel());
					disk = VmDiskDrive.create(getContext(), file, pair, this, type, devices[i]);
					getContext().logDebug(
							"[VmConfig.listDisks] " + disk.getDisplayName() + " : " +
									disk.getDiskType() + "\t[" +
									file.getPath() + "]");
				}
				// As in listFilesInternal, a null placeholder is added when recursive is false.
				ret.add(disk);
			}
		}
		if(ret.size() > 0)
		{
			return ret;
		}
		return null;
	}
	
	protected VirtualDevice findDeviceByKey(Integer key)
	{
		VirtualDevice ret = null;
		// Linear search by device key; null when the key is null, there is no VM or no device
		// matches.
		if(key != null && vm != null)
		{
			VirtualDevice[] devices = vm.getConfig().getHardware().getDevice();
			for(int i = 0; devices != null && i < devices.length; i++)
			{
				if(devices[i].getKey() == key.intValue())
				{
					ret = devices[i];
					break;
				}
			}
		}
		return ret;
	}
	
	public boolean isFileListingEnabled()
	{
		// For example, a powered-off or suspended VM with independent disks included gives true; a
		// powered-on VM always gives false.
		return includeIndependentDisks && !isPoweredOn();
	}

	protected ArrayList listFilesWithRetry(boolean recursive, int retries)
	{
		// The call is retried retries extra times: with retries 2, failures on the first two
		// attempts loop again and the third failure reports accessFail with "List VM Files" plus
		// the exception message, then returns null.
		while(true)
		{
			try
			{
				return listFilesInternal(recursive, isFileListingEnabled());
			}
			catch(Exception e)
			{
				if(retries-- <= 0)
				{
					String msg = "List VM Files";
					String errMsg = e.getMessage();
					if(errMsg != null && !"".equals(errMsg))
					{
						msg += " (" + errMsg + ")";
					}
					getContext().reportError("accessFail", getEntityKey(),
							null, new String[] {msg});
					break;
				}
			}
		}
		return null;
	}
	
	protected ArrayList listDisksWithRetry(boolean recursive, int retries)
	{
		// Same retry rule as listFilesWithRetry; getChildren passes 0, so one failure is reported
		// at once as "List VM Disks".
		while(true)
		{
			try
			{
				return listDisks(recursive);
			}
			catch(Exception e)
			{
				if(retries-- <= 0)
				{
					String msg = "List VM Disks";
					String errMsg = e.getMessage();
					if(errMsg != null && !"".equals(errMsg))
					{
						msg += " (" + errMsg + ")";
					}
					getContext().reportError("accessFail", getEntityKey(),
							null, new String[] {msg});
					break;
				}
			}
		}
		return null;
	}
	
	public String getVmPath()
	{
		return vmPath;
	}

	public boolean isTemplate2()
	{
		return template;
	}
	
	public String getVmName()
	{
		// Without a live VM the name falls back to the base name of the parent path; once set, the
		// cached name is not refreshed.
		if(cachedName == null || "".equals(cachedName))
		{
			if(vm != null)
			{	
				cachedName = getContext().getVmManager().getVmName(vm);
			}
			else // fallback when the vm is not available
			{
				cachedName = Snapshot.getBaseName(this.getParentPath());
			}
		}
		return cachedName;
	}

	public String getConfigUrl()
	{
		if(vm != null)
		{
			// Null when there is no live VM.
			return getContext().getVmManager().getConfigUrl(getVmName(), this.vmPath);
		}
		return null;
	}

	@Override
	public boolean isCompound()
	{
		return true;
	}

	@Override
	protected ArrayList loadItems()
	{
		// Uses the cached file list without refreshing it and keeps only configuration files; null
		// when none is found.
		ArrayList ret = new ArrayList();
		InventoryItem bf = null;
		ArrayList vmFiles = getFiles2(false);
		for(int i = 0; vmFiles != null && i < vmFiles.size(); i++)
		{
			bf = (InventoryItem)vmFiles.get(i);
			if(FileType.VmConfigFile == bf.getFileType())
			{
				ret.add(bf);
			}
		}
		if(ret.size() > 0)
		{
			return ret;
		}
		return null;
	}	

	public ArrayList getFiles2(boolean refresh)
	{
		// The list is built once with recursive items and reused until refresh is true or the
		// previous attempt gave null.
		if(cachedFiles == null || refresh)
		{
			cachedFiles = listFilesWithRetry(true, 0);
		}
		return cachedFiles;
	}
	
	protected void refreshDiskFlags()
	{
		// Same device scan as listDisks but without building items and regardless of
		// includeIndependentDisks; without a VM the flags keep their earlier values.
		if(vm != null)
		{
			hasRawDisks = false;
			hasIndependentDisks = false;
				
			VirtualDevice[] devices =
				vm.getConfig().getHardware().getDevice();
			for(int i = 0; devices != null && i < devices.length; i++)
			{
				if(devices[i] instanceof VirtualDisk || devices[i] instanceof VirtualFloppy)
				{
					VirtualDeviceBackingInfo backing = devices[i].getBacking();
					if(!(backing instanceof VirtualDeviceFileBackingInfo))
					{
						continue;
					}
					ConnectionState type = getDiskType(backing);
					if(type == ConnectionState.RawDisc)
					{
						hasRawDisks = true;
					}
					else if(type == ConnectionState.IndependentDisc)
					{
						hasIndependentDisks = true;
					}
				}
			}
		}
	}
	
	public boolean hasIndependentDisks()
	{
		return hasIndependentDisks;
	}
	
	public boolean hasRawDisks()
	{
		return hasRawDisks;
	}
	
	public String relocate(String vmPath, ManagedEntity folderOrDC, ManagedEntity hostOrCR, 
		ManagedEntity poolOrNull, ManagedEntity oldness)
	{
		ConnectionContext ctx = getContext();
		Folder folder = null; // vm base or template base under folder
		ResourcePool pool = null;
		Datastore ds = null;
		HostSystem host = null;
		Datacenter dc = null;
		String parentPath = "";
		
		try
		{
			// The folder is a datacenter's VM folder or the given folder; the host is the given
			// host or the first host of a compute resource; its datacenter must be found; a pool
			// is required unless this is a template; and oldness must be a Datastore. Any failed
			// check or exception gives null.
			if(folderOrDC instanceof Datacenter)
			{
				folder = ((Datacenter)folderOrDC).getVmFolder();
			}
			else if(folderOrDC instanceof Folder)
			{
				folder = (Folder)folderOrDC;
			}
			else
			{
				return null;
			}
			if(hostOrCR instanceof HostSystem)
			{
				host = (HostSystem)hostOrCR;
			}
			else if(hostOrCR instanceof ComputeResource)
			{
				HostSystem[] hosts = ((ComputeResource)hostOrCR).getHosts();
				if(hosts != null && hosts.length > 0)
				{
					host = hosts[0];
				}
			}
			else
			{
				return null;
			}
			if(host == null)
			{
				return null;
			}
			
			dc = ctx.getDatacenter(host);
			if(dc == null)
			{
				return null;
			}
			
			if(!isTemplate2())
			{
				if(poolOrNull instanceof ResourcePool)
				{
					pool = (ResourcePool)poolOrNull;
				}
				else
				{
					return null;
				}
			}
			
			if(oldness instanceof Datastore)
			{
				ds = (Datastore)oldness;
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			return null;
		}
		// Every check above returns null without touching this object's state. From here on, the
		// links, paths and key are replaced. A host version that does not support hardwareVersion also
		// leaves the object unchanged.
		if(!ctx.getVmManager().isVersionSupported(hardwareVersion, ctx.getHostVersion(host), host))
		{
			return null;
		}

		// Each old link is removed from loadedFields before its replacement is built and refreshed
		// from the inventory.
		loadedFields.remove(datacenterRef);
		datacenterRef = new ManagedEntityLink(ctx, dc);
		datacenterRef.refreshFromInventory();
		loadedFields.remove(entityRef);
		entityRef = new ManagedEntityLink(ctx, folder);
		entityRef.refreshFromInventory();
		parentPath = ctx.getInventoryPath(folder);
		loadedFields.remove(hostRef);
		hostRef = new ManagedEntityLink(ctx, host);
		hostRef.refreshFromInventory();

		if(pool != null && !isTemplate2())
		{	
			loadedFields.remove(resourcePoolRef);
			resourcePoolRef = new ManagedEntityLink(ctx, pool);
			resourcePoolRef.refreshFromInventory();
			// For a pool inside a vApp the entity key hangs under the pool path instead of the
			// folder path.
			VirtualApp app = ctx.getVirtualApp(poolOrNull);
			if(app != null)
			{
				parentPath = ctx.getInventoryPath(pool);
			}
		}
		// The parameter vmPath shadows the field: the new field value is the given path placed on
		// ds plus the last segment of the old field value, taken before it is overwritten.
		this.vmPath = ctx.getVmManager().getDatastorePath(vmPath, ds) + getRelativePath(vmPath);
		setEntityPath(vmPath);
		setName2(ConnectionContext.extractName(vmPath));
		// A separator is added only to a non-empty parent, so for a parent "dc/vm" and vmPath "x"
		// the key is "dc/vm/x", and with no parent it is just "x".
		if(parentPath.length() > 0)
		{
			parentPath += "/";
		}
		entityKey = parentPath + vmPath;
		return getEntityKey();
	}
	
	protected String getRelativePath(String name)
	{
		// The argument is ignored; the result is the field's last segment with its leading slash,
		// so vmPath must contain a "/".
		return vmPath.substring(vmPath.lastIndexOf("/"));
	}

	public Datastore getDatastore()
	{
		return getContext().getVmManager().getDatastore(vmPath);
	}
	
	protected boolean createVm(Folder destination, ResourcePool pool, HostSystem host)
	{
		// After registering, the VM is looked up again by datacenter and path, and success means
		// that lookup found it.
		getContext().getVmManager().registerVm(vmPath, getDisplayName(),
				destination, template, pool, host);
		vm = getContext().getVmManager().findVm(
				(Datacenter)datacenterRef.checksum(), vmPath);
		// returned Managed Object reference needs to be verified. 
		return vm != null;
	}
	
	/**
	 * Templates are refused. The VM is built from the task result and then moved into the pool
	 * when one is given; SneakyThrows lets checked exceptions escape undeclared.
	 */
	@SneakyThrows
	protected boolean registerInApp(VirtualApp app, ResourcePool pool, HostSystem host)
	{
		if(template)
		{
			return false;
		}
		Task task =
			app.registerChildVM_Task(vmPath, getDisplayName(), host);
		if(!getContext().waitForTask(task))
		{
			logCreateFault(task.getTaskInfo().error.fault, "");
			return false;
		}
		ManagedObjectReference mor =
				(ManagedObjectReference)task.getTaskInfo().getResult();
		vm = (VirtualMachine)MorUtil.createExactManagedEntity(getServiceInstance().getServerConnection(), mor);
		if(pool != null)
		{
			pool.moveIntoResourcePool(new ManagedEntity[] {vm});
		}
		return true;
	}

	
	public boolean isVmx(String filename)
	{
		// Suffix checks are case-sensitive.
		return filename.endsWith(".vmx");
	}
	
	public boolean isVmFile(String filename)
	{
		return isVmx(filename) || filename.endsWith(".vmtx") || filename.endsWith(".vmsd") || filename.endsWith(".vmxf");
	}

	/**
	 * Copies a vm configuration file, rewriting disk paths and dropping or appending keys.
	 * 
	 * @param from
	 * @param to
	 * @param overwrite
	 * @param rewriteDsFlag
	 * @param oldRestorePath
	 * @param newRestorePath
	 * @return true if the rewrite failed
	 */
	public boolean rewriteFile(String from, String to, boolean overwrite,
			boolean rewriteDsFlag, ArrayList oldRestorePath, ArrayList newRestorePath) throws IOException
	{
		// A first pass reads the file as UTF-8 only until Snapshot.parseEncoding finds an encoding
		// line; the file is then reopened and written in that encoding.
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String line;
		String encoding = "UTF-8";
		try
		{
			reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(from), encoding)); 
			if(reader != null)   
			{
				while((line = reader.readLine()) != null)
				{
					String temp = Snapshot.parseEncoding(line);
					if(temp != null)
					{
						encoding = temp;
						break;
					}
				}
				reader.close();
			}
			ArrayList skippedKeys = new ArrayList();
			ArrayList uuidKeys = new ArrayList();
			// Skip and uuid keys apply only when the source is a .vmx; other files are copied with
			// only the path rewriting.
			if(isVmx(from))
			{
				addSkipKeys(overwrite, rewriteDsFlag, skippedKeys);
				addUuidKeys(overwrite, rewriteDsFlag, uuidKeys);
			}
			FileInputStream configIn = new FileInputStream(from);
			try
			{
				reader = new BufferedReader(
                    new InputStreamReader(configIn, encoding));   
			}
			catch(IOException ex)
			{
				configIn.close();
				throw ex;
			}
			
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(to), encoding));
			
			while ((line = reader.readLine()) != null) 
			{
				if(rewriteDsFlag)
				{
					// For a ".fileName =" line the first old restore path it contains is replaced
					// once by the new path at the same index, so both lists must line up.
					if(line.indexOf(".fileName =") != -1)
					{	
						String oldPath;
						for(int i = 0 ; i < oldRestorePath.size(); i++)
						{
							oldPath = (String)oldRestorePath.get(i);
							
							if(line.indexOf(oldPath) != -1)
							{
								line = StringUtil.replace(line, oldPath, (String)newRestorePath.get(i),
										1);
								break;
							}
						}
						String fileName = line.substring(line.indexOf(".fileName =") + ".fileName =".length());
						String absFile;
						try
						{
							int i = fileName.indexOf("\"");
							// absFile is the text after the first quote; when it starts with
							// "/vmfs" it is turned into datastore form, and any failure here keeps
							// the line as it was.
							absFile = fileName.substring(i + 1);
							if(absFile.startsWith("/vmfs"))
							{
								String temp = StringUtil.replace(line, absFile, getContext().getVmManager().toDatastorePath(getContext().getVmManager().resolveVolumePath(absFile)), 1);
								line = temp;
							}	
						}
						catch(Exception ren)
						{	
						}
					}
					else
					{
						if(skippedKeys.size() > 0)
						{
							// A line that exactly equals a pending skipped key removes that key,
							// so a key already present is not appended again at the end.
							skippedKeys.remove(line);
						}
					}
				}

				// Every kept line is written with "\n", whatever line ending the source had.
				if(bSkipKey(uuidKeys, line) == false)
				{	
					writer.write(line + "\n");
				}
			}
			
			// add skipped keys to the bottom of vmx
			for(int i = 0; i < skippedKeys.size(); i++)
			{
				writer.write((String)skippedKeys.get(i) + "\n");
			}
		}
		catch(Exception e)
		{
			// Any failure after opening gives true, the failure value; the finally block still
			// closes both streams.
			return true;
		}
		finally
		{	
			if(reader != null)
			{
				reader.close();
			}
			if(writer !=null)
			{
				writer.close();
			}
		}
		
		return false;
	}

	protected void addSkipKeys(boolean overwrite, boolean rewriteDsFlag, ArrayList skippedKeys)
	{
		// The overwrite argument has no effect here; keys come only when rewriteDsFlag is set.
		if(rewriteDsFlag && ignoredKeys != null)
		{
			for(int i = 0; i < ignoredKeys.length; i++)
			{
				skippedKeys.add(ignoredKeys[i]);
			}
		}
	}
	
	protected void addUuidKeys(boolean overwrite, boolean rewriteDsFlag, ArrayList uuidKeys)
	{
		// uuid keys are collected only when overwrite is set.
		if(overwrite && VmConfig.uuidKeys != null)
		{
			for(int i = 0; i < VmConfig.uuidKeys.length; i++)
			{
				uuidKeys.add(VmConfig.uuidKeys[i]);
			}
		}
	}
	
	private boolean bSkipKey(ArrayList uuidKeys, String line)
	{
		boolean bSkip = false;
		
		for(int i = 0; i < uuidKeys.size(); i++)
		{
			// Matching is by substring, so a line that contains a key text anywhere is dropped,
			// not only a line that starts with it.
			if(line.indexOf((String)uuidKeys.get(i)) != -1)
			{
				bSkip = true;
				break;
			}
		}
		
		return bSkip;
	}
	
	public String getDatastoreName()
	{
		// The datastore name is the text before the first "/" of the datastore-form path, so that
		// path must contain a slash.
		String path = getContext().getVmManager().toDatastorePath(this.vmPath);
		return path.substring(0, path.indexOf("/"));	
	}
	
	
	public boolean hasSnapshot()
	{
		return snapshot != null;
	}
	
	public void setSnapshot(VirtualMachineSnapshot snapshot)
	{
		this.snapshot = snapshot;
	}
	
	public boolean isSnapshotsRemoved()
	{
		return snapshotsRemoved;
	}
	
	public void markSnapshotsRemoved()
	{
		// Clears the held snapshot and sets the removed flag.
		setSnapshot((VirtualMachineSnapshot) null);
		this.snapshotsRemoved = true;
	}
	
	public VirtualMachineSnapshot getSnapshot()
	{
		return snapshot;
	}
	
	public boolean removeFromInventory()
	{
		// Removal is left to the VM manager.
		return getContext().getVmManager().removeVm(this);
	}

	@Override
	public boolean applyToEntity(ManagedEntity me, boolean needMove, boolean applyCfg)
	{
		// me must be a VirtualMachine or the cast throws ClassCastException.
		return reconfigure((VirtualMachine)me, needMove, applyCfg);
	}
	
	public VirtualMachineSnapshot findSnapshot(String name, String description)
	{
		if(vm == null)
			return null;
		// A VM without snapshot info or without a live VM gives null.
		VirtualMachineSnapshotInfo info = vm.getSnapshot();
		if(info == null)
			return null;
		return findSnapshotIn(info.getRootSnapshotList(), name, description);
	}
	
	private VirtualMachineSnapshot findSnapshotIn(VirtualMachineSnapshotTree[] list, String name, String description)
	{
		if(list == null || name == null)
			return null;
		// Depth-first search: each node is checked before its children and its children before
		// later siblings; a name match whose description differs keeps searching below it, and a
		// null description matches any description.
		for(VirtualMachineSnapshotTree t : list)
		{
			if(name.equals(t.getName()))
			{
				if(description == null || description.equals(t.getDescription()))
					return (VirtualMachineSnapshot)MorUtil.createExactManagedObject(getServiceInstance().getServerConnection(), t.getSnapshot());
			}
			
			VirtualMachineSnapshot snapshot = findSnapshotIn(t.getChildSnapshotList(), name, description);
			if(snapshot != null)
				return snapshot;
		}
		return null;
	}
	
	

	/**
	 * Configured once it holds the path of its configuration file, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return vmPath != null;
	}
}
