/*
 * Wraps a vSphere distributed port group as an inventory object that can be serialized, compared
 * and pushed back to the server. serialize writes the base fields, then the port group config, a
 * link to its owning switch and an uplink flag. deserialize reads them back in that order into
 * configHelper, switchRef and uplink. isReady then uses those loaded fields to create a matching
 * port group on the linked switch, while updatePortgroup reconfigures an existing one; both name
 * the spec with the display name.
 */
package com.ixdaria.obc;

import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DVPortgroupConfigSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class VdsPortGroup extends InventoryObject
{
	static private final ObjectType OBJECT_TYPE = ObjectType.DistributedVirtualPortGroup;

	private DistributedVirtualPortgroup portgroup;
	private PortgroupConfigHelper configHelper;
	private ManagedEntityLink switchRef;
	/**
	 * Set during serialize by matching this port group's reference against the owning switch's
	 * uplink port group list; it decides which kind getContainerPath reports.
	 */
	private boolean uplink = false;

	private VdsPortGroup(ConnectionContext context, DistributedVirtualPortgroup portgroup, ListPair execution)
	{
		// The base object is built with placeholder version, indices, name and data, and portgroup
		// is set before init runs, so init sees the wrapped entity.
		this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);
		this.portgroup = portgroup;

		init(execution);
	}

	VdsPortGroup(ConnectionContext context, short version, int inventory, int index, String name, byte[] data)
	{
		super (context, version, inventory, index, name, data);
	}

	public static VdsPortGroup create(ConnectionContext context, DistributedVirtualPortgroup portgroup, ListPair execution)
	{
		if (context == null || portgroup == null)
			return null;
		return new VdsPortGroup(context, portgroup, execution);
	}

	@Override
	public ObjectType getType2()
	{
		return OBJECT_TYPE;
	}

	@Override
	public String getContainerPath()
	{
		return isUplink() ? VSphereObjectKind.UplinkPortGroup.toString() : VSphereObjectKind.DistributedPortGroup.toString();
	}

	@Override
	public String getSearchPath()
	{
		return "Network";
	}

	@Override
	public DistributedVirtualPortgroup getManagedObject()
	{
		return portgroup;
	}

	@Override
	public DistributedVirtualPortgroup getEntity2()
	{
		return getManagedObject();
	}

	@Override
	public ManagedEntity matchEntity(ManagedEntity me)
	{
		if (me == null || !(me instanceof DistributedVirtualPortgroup))
			return null;

		return super.matchEntity(me);
	}

	@Override
	public boolean checkEntity(ManagedEntity entity)
	{
		if (entity instanceof DistributedVirtualPortgroup)
		{
			try
			{
				// A fresh copy is built from the candidate entity with the execution state
				// exported from this object, then compared through equals. Any exception while
				// building the copy counts as no match.
				ListPair execution = ListPair.create();
				exportTo(execution);
				VdsPortGroup that = VdsPortGroup.create(getContext(), (DistributedVirtualPortgroup) entity, execution);
				if (equals(that))
					return true;
			}
			catch (Exception ex)
			{
			}
		}
		return false;
	}

	@Override
	public ArrayList getChildren(boolean all)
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
		// Relies on switchRef having been set by serialize or deserialize; returns false when the
		// linked entity is not a distributed switch.
		ManagedEntity entity = switchRef.checksum();
		if (entity == null || !(entity instanceof DistributedVirtualSwitch))
			return false;
		DistributedVirtualSwitch dvSwitch = (DistributedVirtualSwitch) entity;

		boolean found = false;
		try
		{
			DVPortgroupConfigSpec[] specs = new DVPortgroupConfigSpec[] { configHelper.createSpec() };
			specs[0].setName(getDisplayName());

			// Creation runs as a server task; on task failure the fault from the task info is
			// logged and portgroup is left unchanged.
			Task task = dvSwitch.addDVPortgroup_Task(specs);
			if (!getContext().waitForTask(task))
			{
				logCreateFault(task.getTaskInfo().error.fault, "");
				return false;
			}

			DistributedVirtualPortgroup[] pgArray = dvSwitch.getPortgroup();
			if (pgArray == null)
				return false;

			// find the newly created portgroup by its name
			for (DistributedVirtualPortgroup pg : pgArray)
			{
				// The new port group is found by comparing each configured name with the display
				// name, so the first port group on the switch with that name is taken.
				if (pg.getConfig().getName().equals(getDisplayName()))
				{
					portgroup = pg;
					found = true;
					break;
				}
			}
		}
		catch (Exception ex)
		{
			logCreateFault(ex, "");
		}

		return found;
	}

	public boolean updatePortgroup(DistributedVirtualPortgroup portgroup, boolean remote, boolean local)
	{
		if (portgroup == null)
			return false;
		this.portgroup = portgroup;

		Task task = null;
		try
		{
			if (remote)
			{
				DVPortgroupConfigSpec spec = configHelper.createSpec();
				spec.setName(getDisplayName());
				// The config version just read from the server is sent with the spec, so the
				// reconfigure is tied to that version of the port group.
				spec.setConfigVersion(this.portgroup.getConfig().getConfigVersion());

				task = this.portgroup.reconfigureDVPortgroup_Task(spec);
				if (!getContext().waitForTask(task))
				{
					logConfigFault(task.getTaskInfo().error.fault, "");
					return false;
				}
			}

			// Local application runs only after any remote reconfigure succeeded, because a remote
			// failure returns before reaching it.
			if (local)
				super.applyConfig();
		}
		catch (Exception ex)
		{
			logConfigFault(ex, "");
			return false;
		}
		return true;
	}

	@Override
	public boolean isSelectable()
	{
		return false;
	}

	@Override
	public void serialize(DataOutput dos)
	{
		super.serialize(dos);

		// Field order here must match deserialize: base fields, config helper, switch link, then
		// the uplink flag.
		configHelper = new PortgroupConfigHelper(getContext(), portgroup.getConfig());
		configHelper.write(dos);

		switchRef = new ManagedEntityLink(getContext(), portgroup.getConfig().getDistributedVirtualSwitch());
		switchRef.write(dos);

		DistributedVirtualSwitch ownerSwitch = (DistributedVirtualSwitch) switchRef.checksum();
		ManagedObjectReference[] uplinkPortgroups = ownerSwitch.getConfig().getUplinkPortgroup();
		ManagedObjectReference ref = portgroup.getMOR();
		uplink = false;
		// An uplink match needs both the reference type and its value to equal this port group's;
		// a null uplink list leaves uplink false.
		for (int i = 0; uplinkPortgroups != null && i < uplinkPortgroups.length; i++)
			if (uplinkPortgroups[i].getType().equals(ref.getType()) && uplinkPortgroups[i].getVal().equals(ref.getVal()))
			{
				uplink = true;
				break;
			}
		writeBoolean(dos, uplink);
	}

	@Override
	public void deserialize(DataInput dis)
	{
		super.deserialize(dis);

		configHelper = new PortgroupConfigHelper(getContext(), (DVPortgroupConfigInfo) null);
		configHelper.read(dis);
		loadedFields.add(configHelper);

		switchRef = new ManagedEntityLink(getContext(), (ManagedEntity) null);
		switchRef.read(dis);
		loadedFields.add(switchRef);

		uplink = readBoolean(dis, false);
	}

	@Override
	public boolean equals(Object that)
	{
		if (that == null)
			return false;

		if (!(that instanceof VdsPortGroup))
			return false;

		VdsPortGroup thatPortgroup = (VdsPortGroup) that;
		// Equality rests only on the inherited checksum field, compared with ==; names and
		// configuration are not compared.
		return checksum == thatPortgroup.checksum;
	}

	public boolean isUplink()
	{
		return uplink;
	}

	@Override
	public boolean applyToEntity(ManagedEntity entity, boolean remote, boolean local)
	{
		return updatePortgroup((DistributedVirtualPortgroup) entity, remote, local);
	}

	/**
	 * Configured once it holds its port group configuration, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return configHelper != null;
	}
}
