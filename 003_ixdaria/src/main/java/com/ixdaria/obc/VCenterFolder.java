/*
 * Represents one vCenter folder in the inventory tree and decides by its folder kind which
 * children to list beneath it. A folder the context cannot look up is treated as root; root or
 * in-datacenter folders get a kind-specific container path, and the root folder also gets a
 * Settings folder holding the settings groups. getChildren lets the context list the folder, then
 * dispatches to one list method per kind, each turning child entities into inventory objects and
 * collecting their leaves. serialize writes root, inDatacenter and the kind after the base fields,
 * and deserialize reads them in that order.
 */
package com.ixdaria.obc;

import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.StoragePod;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class VCenterFolder extends InventoryObject
{
	private static final ObjectType TYPE = ObjectType.Folder;
	/**
	 * True only when folder is non-null and the context has no entry for it; a null folder, as for
	 * Settings, is never root.
	 */
	private boolean root;
	private Folder folder;
	/**
	 * Selects the container path and list method; child folders inherit it, except the Settings
	 * child.
	 */
	private FolderType folderKind;
	private boolean inDatacenter = false;

	private VCenterFolder(ConnectionContext context, Folder folder, ListPair exeContext, FolderType folderKind, boolean inDatacenter)
	{
		this(context, (short)0, 0, 0, "<INIT>", emptyBytes);
		this.folder = folder;
		if ((this.folder != null) && (context.lookupEntity(this.folder) == null))
		{
			root = true;
		}
		else
		{
			root = false;
		}
		this.inDatacenter = inDatacenter;
		this.folderKind = folderKind;
		init(exeContext);
	}

	VCenterFolder(ConnectionContext context, short flags, int size, int checksum, String entityKey, byte[] nameReserved)
	{
		super(context, flags, size, checksum, entityKey, nameReserved);
	}

	public static VCenterFolder create(ConnectionContext context, Folder folder, ListPair exeContext, FolderType folderKind, boolean inDatacenter)
	{
		// Returns null without a context or kind; a null folder is allowed and is used for the
		// Settings folder.
		if ((context == null) || (folderKind == null))
		{
			return null;
		}
		return new VCenterFolder(context, folder, exeContext, folderKind, inDatacenter);
	}

	@Override
	public ObjectType getType2()
	{
		return TYPE;
	}

	@Override
	public String getContainerPath()
	{
		// For example, a root or in-datacenter HostFolder gets the HostFolder path, a nested
		// VmFolder gets GeneralVmFolder, and every other case falls back to GeneralFolder.
		if (isRoot() || isInDatacenter())	
		{
			if (folderKind == FolderType.RootFolder)
			{
				return getContext().getClient().getRootName();
			}
			else if (folderKind == FolderType.HostFolder)
			{
				return VSphereObjectKind.HostFolder.toString();
			}
			else if (folderKind == FolderType.VmFolder)
			{
				return VSphereObjectKind.VmFolder.toString();
			}
			else if (folderKind == FolderType.NetworkFolder)
			{
				return VSphereObjectKind.NetworkFolder.toString();
			}
			else if (folderKind == FolderType.DatastoreFolder)
			{
				return VSphereObjectKind.DatastoreFolder.toString();
			}
			else if (folderKind == FolderType.SettingsFolder)
			{
				return VSphereObjectKind.SettingsFolder.toString();
			}
		}
		else
		{
			if (folderKind == FolderType.VmFolder)
			{
				return VSphereObjectKind.GeneralVmFolder.toString();
			}
		}
		return VSphereObjectKind.GeneralFolder.toString();
	}

	@Override
	public String getSearchPath()
	{
		return "Folder";
	}

	@Override
	public Folder getManagedObject()
	{
		return folder;
	}

	@Override
	public Folder getEntity2()
	{
		return getManagedObject();
	}

	@Override
	public ManagedEntity matchEntity(ManagedEntity entity)
	{
		// Non-folder entities never match; folders go on to the base matching.
		if ((entity == null) || (entity instanceof Folder == false))
		{
			return null;
		}
		return super.matchEntity(entity);
	}

	@Override
	public ManagedEntity findEntity()
	{
		if (isRoot())
		{
			return getServiceInstance().getRootFolder();
		}
		return super.findEntity();
	}

	@Override
	public boolean checkEntity(ManagedEntity entity)
	{
		// Builds a fresh folder object from the entity with this folder's kind and exported
		// context and compares checksums; any failure or non-folder entity gives false.
		if (entity instanceof Folder)
		{
			try
			{
				ListPair exeContext = ListPair.create();
				exportTo(exeContext);
				return equals(create(getContext(), (Folder)entity, exeContext, getFolderKind(), isInDatacenter()));
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}

	@Override
	public ArrayList getChildren(boolean includeHeader)
	{
		ListPair exeContext = ListPair.create();
		// includeHeader becomes the recursive flag that each list method passes to collectLeaves.
		exeContext.setRecursive(includeHeader);
		getContext().listChildren(exeContext, includeList, excludeList, folder);
		if (folderKind == FolderType.RootFolder)
		{
			return listRootChildren(exeContext);
		}
		else if (folderKind == FolderType.HostFolder)
		{
			return listHostChildren(exeContext);
		}
		else if (folderKind == FolderType.VmFolder)
		{
			return listVmChildren(exeContext);
		}
		else if (folderKind == FolderType.NetworkFolder)
		{
			return listNetworkChildren(exeContext);
		}
		else if (folderKind == FolderType.DatastoreFolder)
		{
			return listDatastoreChildren(exeContext);
		}
		else if (folderKind == FolderType.SettingsFolder)
		{
			return listSettingChildren(exeContext);
		}
		// A kind without a list method has no children.
		return null;
	}

	@Override
	public boolean isReady()
	{
		// Creates a folder with this display name under the resolved parent; a creation fault is
		// logged and leaves folder unchanged, so the result then depends on whether folder was
		// already set.
		ManagedEntity entity = resolveEntityRef();
		if ((entity != null) && (entity instanceof Folder))
		{
			try
			{
				folder = ((Folder)entity).createFolder(getDisplayName());
			}
			catch (Exception e)
			{
				logCreateFault(e, "");
			}
			if (folder != null)
			{
				return true;
			}
		}
		return false;
	}

	public boolean updateFolder(Folder folder, boolean isRoot, boolean inDatacenter)
	{
		// Returns false for a null folder or a config failure, which is logged. Config is applied
		// only when inDatacenter is true.
		if (folder == null)
		{
			return false;
		}
		this.folder = folder;
		try
		{
			// Config is applied only when inDatacenter is true.
			if (inDatacenter)
			{
				super.applyConfig();
			}
		}
		catch (Exception e)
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

	@Override
	public boolean isContainer()
	{
		// Only root folders report as containers.
		return root;
	}

	@Override
	public void serialize(DataOutput out)
	{
		super.serialize(out);
		// Written in the order deserialize reads them back.
		writeBoolean(out, root);
		writeBoolean(out, inDatacenter);
		writeEnum(out, folderKind);
	}

	@Override
	public void deserialize(DataInput in)
	{
		super.deserialize(in);
		root = readBoolean(in, false);
		inDatacenter = readBoolean(in, false);
		// The kind is stored by ordinal, so reordering FolderType changes what stored data reads
		// back as.
		folderKind = FolderType.fromOrdinal(readEnumCount(in));
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (obj instanceof VCenterFolder == false)
		{
			return false;
		}
		VCenterFolder other = (VCenterFolder)obj;
		if (checksum == other.checksum)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isSelectable()
	{
		// The root folder cannot be selected.
		if (isRoot())
		{
			return false;
		}
		return super.isSelectable();
	}

	@Override
	protected String computeEntityKey()
	{
		String entityKey = super.computeEntityKey();
		// Root folders, and folders whose base key is null, are keyed by their name alone.
		if (isRoot() || (entityKey == null))
		{
			return getName2();
		}
		return entityKey;
	}

	@Override
	public boolean applyToEntity(ManagedEntity entity, boolean isIncrRes, boolean applyVM)
	{
		// applyVM arrives as inDatacenter, so it alone decides whether config is applied; the
		// entity is cast to Folder without a check.
		return updateFolder((Folder)entity, isIncrRes, applyVM);
	}

	public FolderType getFolderKind()
	{
		return folderKind;
	}
	
	public boolean isRoot()
	{
		return root;
	}

	public boolean isInDatacenter()
	{
		return inDatacenter;
	}

	private ArrayList listRootChildren(ListPair exeContext)
	{
		if (folder == null)
		{
			return null;
		}
		ArrayList childList = new ArrayList();
		InventoryObject child = null;
		try
		{
			ManagedEntity[] children = folder.getChildEntity();
			if (children == null)
			{
				return null;
			}
			for (ManagedEntity entity : children)
			{
				child = null;
				// The name in exeContext is cleared before each child so a name set earlier is not
				// reused.
				exeContext.setName(null);
				if (entity instanceof Folder)
				{
					child = VCenterFolder.create(getContext(), (Folder)entity, exeContext, folderKind, false);
				}
				else if (entity instanceof Datacenter)
				{
					child = DatacenterItem.create(getContext(), (Datacenter)entity, exeContext);
				}
				if (child != null)
				{
					child.collectLeaves(childList, exeContext.isRecursive());
				}
			}
			// Only the root gets Settings, built with a null folder, kind SettingsFolder and
			// inDatacenter true, so its container path is SettingsFolder.
			if (root)
			{
				exeContext.setName("Settings");
				child = VCenterFolder.create(getContext(), null, exeContext, FolderType.SettingsFolder, true);
				child.collectLeaves(childList, exeContext.isRecursive());
			}
		}
		catch (Exception e)
		{
			// Any fault discards the partial list, so the method returns null rather than some of
			// the children.
			logListFault(e, e.getClass().getName() + " listTypeRoot");
			childList.clear();
		}
		if (childList.size() > 0)
		{
			return childList;
		}
		return null;
	}

	private ArrayList listHostChildren(ListPair exeContext)
	{
		if (folder == null)
		{
			return null;
		}
		ArrayList childList = new ArrayList();
		InventoryObject child = null;
		try
		{
			ManagedEntity[] children = folder.getChildEntity();
			if (children == null)
			{
				return null;
			}
			for (ManagedEntity entity : children)
			{
				child = null;
				exeContext.setName(null);
				if (entity instanceof Folder)
				{
					child = VCenterFolder.create(getContext(), (Folder)entity, exeContext, folderKind, false);
				}
				else if (entity instanceof ClusterComputeResource)
				{
					child = ClusterComputeResourceItem.create(getContext(), (ClusterComputeResource)entity, exeContext);
				}
				else if (entity instanceof ComputeResource)
				{
					child = HostEntity.createForComputeResource(getContext(), (ComputeResource)entity, exeContext);
				}
				else if (entity instanceof VirtualApp)
				{
					child = VirtualAppNode.create(getContext(), (VirtualApp)entity, exeContext);
				}
				else if (entity instanceof ResourcePool)
				{
					child = ResourcePoolNode.create(getContext(), (ResourcePool)entity, exeContext);
				}
				if (child != null)
				{
					child.collectLeaves(childList, exeContext.isRecursive());
				}
			}
		}
		catch (Exception e)
		{
			logListFault(e, e.getClass().getName() + " listTypeHost");
			childList.clear();
		}
		if (childList.size() > 0)
		{
			return childList;
		}
		return null;
	}

	private ArrayList listVmChildren(ListPair exeContext)
	{
		if (folder == null)
		{
			return null;
		}
		ArrayList childList = new ArrayList();
		InventoryObject child = null;
		try
		{
			ManagedEntity[] children = folder.getChildEntity();
			if (children == null)
			{
				return null;
			}
			for (ManagedEntity entity : children)
			{
				child = null;
				exeContext.setName(null);
				// Only templates are listed among virtual machines; ordinary VMs and VMs without
				// config yield no child.
				if (entity instanceof VirtualMachine)
				{
					VirtualMachineConfigInfo info = ((VirtualMachine)entity).getConfig();
					if ((info != null) && info.isTemplate())
					{
						child = VmConfig.create(getContext(), (VirtualMachine)entity, exeContext, true);
					}
				}
				else if (entity instanceof Folder)
				{
					child = VCenterFolder.create(getContext(), (Folder)entity, exeContext, folderKind, false);
				}
				if (child != null)
				{
					child.collectLeaves(childList, exeContext.isRecursive());
				}
			}
		}
		catch (Exception e)
		{
			logListFault(e, e.getClass().getName() + " listTypeVM");
			childList.clear();
		}
		if (childList.size() > 0)
		{
			return childList;
		}
		return null;
	}

	private ArrayList listNetworkChildren(ListPair exeContext)
	{
		if (folder == null)
		{
			return null;
		}
		ArrayList childList = new ArrayList();
		InventoryObject child = null;
		try
		{
			ManagedEntity[] children = folder.getChildEntity();
			if (children == null)
			{
				return null;
			}
			for (ManagedEntity entity : children)
			{
				child = null;
				exeContext.setName(null);
				if (entity instanceof Folder)
				{
					child = VCenterFolder.create(getContext(), (Folder)entity, exeContext, folderKind, false);
				}
				else if (entity instanceof DistributedVirtualSwitch)
				{
					child = DistributedSwitchEntity.create(getContext(), (DistributedVirtualSwitch)entity, exeContext);
				}
				else if (entity instanceof DistributedVirtualPortgroup)
				{
					// distributed port groups are not listed here
				}
				else if (entity instanceof Network)
				{
					child = NetworkObject.create(getContext(), (Network)entity, exeContext);
				}
				if (child != null)
				{
					child.collectLeaves(childList, exeContext.isRecursive());
				}
			}
		}
		catch (Exception e)
		{
			logListFault(e, e.getClass().getName() + " listTypeNetwork");
			childList.clear();
		}
		if (childList.size() > 0)
		{
			return childList;
		}
		return null;
	}

	private ArrayList listDatastoreChildren(ListPair exeContext)
	{
		if (folder == null)
		{
			return null;
		}
		ArrayList childList = new ArrayList();
		InventoryObject child = null;
		try
		{
			ManagedEntity[] children = folder.getChildEntity();
			if (children == null)
			{
				return null;
			}
			for (ManagedEntity entity : children)
			{
				child = null;
				exeContext.setName(null);
				// StoragePod is tested before Folder because a storage pod is a folder subtype in
				// the vSphere API.
				if (entity instanceof StoragePod)
				{
					child = StoragePodItem.create(getContext(), (StoragePod)entity, exeContext);
				}
				else if (entity instanceof Folder)
				{
					child = VCenterFolder.create(getContext(), (Folder)entity, exeContext, folderKind, false);
				}
				else if (entity instanceof Datastore)
				{
					child = DatastoreItem.create(getContext(), (Datastore)entity, exeContext);
				}
				if (child != null)
				{
					child.collectLeaves(childList, exeContext.isRecursive());
				}
			}
		}
		catch (Exception e)
		{
			logListFault(e, e.getClass().getName() + " listTypeDatastore");
			childList.clear();
		}
		if (childList.size() > 0)
		{
			return childList;
		}
		return null;
	}

	private ArrayList listSettingChildren(ListPair exeContext)
	{
		// Does not use folder, which is null for Settings; each settings group is named through
		// exeContext just before it is created and keyed under this folder's entity key, in this
		// fixed order.
		ArrayList childList = new ArrayList();
		try
		{
			exeContext.setName("Licensing");
			VCenterLicensing.create(getContext(), exeContext, getEntityKey()).collectLeaves(childList, exeContext.isRecursive());
			exeContext.setName("Server Settings");
			VCenterSettingsItem.create(getContext(), exeContext, getEntityKey()).collectLeaves(childList, exeContext.isRecursive());
			exeContext.setName("Roles");
			VCenterRoles.create(getContext(), exeContext, getEntityKey()).collectLeaves(childList, exeContext.isRecursive());
			exeContext.setName("Custom Attributes");
			CustomAttributesConfig.create(getContext(), exeContext, getEntityKey()).collectLeaves(childList, exeContext.isRecursive());
			exeContext.setName("Message of the Day");
			VCenterMessageOfTheDay.create(getContext(), exeContext, getEntityKey()).collectLeaves(childList, exeContext.isRecursive());
			exeContext.setName("Host Profiles");
			// The group receives this folder's entity key as its path and prefixes it to its own
			// name to form its key.
			HostProfileGroup.create(getContext(), exeContext, getEntityKey()).collectLeaves(childList, exeContext.isRecursive());
			exeContext.setName("Scheduled Tasks");
			VCenterScheduledTasks.create(getContext(), exeContext, getEntityKey()).collectLeaves(childList, exeContext.isRecursive());
		}
		catch (Exception e)
		{
			logListFault(e, e.getClass().getName() + " listTypeSetting");
			childList.clear();
		}
		if (childList.size() > 0)
		{
			return childList;
		}
		return null;
	}

	/**
	 * Configured once it holds its folder kind, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return folderKind != null;
	}
}
