package com.ixdaria.obc;

import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.Task;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

/**
 * Network object.
 */
 
public class NetworkObject extends InventoryObject
{
	// -------------------------------------------------------- Private Data

	private static final ObjectType objectType = ObjectType.Network;
	private ManagedEntityLink link;
	private Network network;

	// ---------------------------------------------------------- Constructor

	private NetworkObject(ConnectionContext connectionContext, Network network, ListPair executionContext)
	{
		// The stream constructor fills placeholder values; network is assigned before init runs.
		this(connectionContext, (short)0, 0, 0, "<INIT>", emptyBytes);
		this.network = network;
		init(executionContext);
	}

	NetworkObject(ConnectionContext connectionContext, short itemType, int size, int indentLevel, String key, byte data[])
	{
		super(connectionContext, itemType, size, indentLevel, key, data);
	}

	// ------------------------------------------------- Static Factory Method

	public static NetworkObject create(ConnectionContext connectionContext, Network network, ListPair executionContext)
	{
		// Null inputs give null instead of an object; executionContext is not checked.
		if (connectionContext == null || network == null)
		{
			return null;
		}
		else
		{
			return new NetworkObject(connectionContext, network, executionContext);
		}
	}

	// ------------------------------------------------------ Public Methods

	@Override
	public ObjectType getType2()
	{
		return objectType;
	}

	@Override
	public String getContainerPath()
	{
		return VSphereObjectKind.SwitchNetwork.toString();
	}

	@Override
	public String getSearchPath()
	{
		return "Network";
	}

	@Override
	public Network getManagedObject()
	{
		return network;
	}

	@Override
	public Network getEntity2()
	{
		return getManagedObject();
	}

	@Override
	public ManagedEntity matchEntity(ManagedEntity entity)
	{
		if (entity == null || !(entity instanceof Network))	
			return null;
		return super.matchEntity(entity);
	}

	@Override
	public ManagedEntity findEntity()
	{
		// link is set only by serialize or deserialize, so one of them must have run first.
		return findChildEntity(link.getEntity(), getName2());
	}

	@Override
	public boolean checkEntity(ManagedEntity entity)
	{
		if (!(entity instanceof Network))	
			return false;
		try
		{
			ListPair context = ListPair.newInstance();
			exportTo(context);
			// Builds a temporary object for the candidate in a copy of this context and compares
			// via equals, i.e. by checksum only.
			return equals(
				create(getContext(), (Network)entity, context)
			);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	@Override
	public ArrayList getChildren(boolean refresh)
	{
		return null;
	}

	@Override
	public boolean isSupported()
	{
		return false;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	/**
	 * With select, moves the network into the parent folder; a failed move task or any other
	 * exception returns false.
	 */
	public boolean bind(Network entity, boolean select, boolean resync)
	{
		if (entity == null)
			return false;
		network = entity;
		try
		{
			if (select)
			{
				ManagedEntity compute = resolveEntityRef();
				if (compute != null && compute instanceof Folder)
				{
					Task moveTask = ((Folder)compute).moveIntoFolder_Task(
						new ManagedEntity[] {network}
					);
					if (!getContext().waitForTask(moveTask))
					{
						logConfigFault(moveTask.getTaskInfo().error.fault, "");
						return false;
					}
				}
			}
			if (resync)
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
	public boolean isReady()
	{
		return true;
	}

	@Override
	public void serialize(DataOutput out)
	{
		super.serialize(out);
		// The link, pointing at the network's datacenter, follows the base record; deserialize must
		// consume them in the same order.
		link = new ManagedEntityLink(
			getContext(), getContext().getDatacenter(network)
		);
		link.write(out);
	}

	@Override
	public void deserialize(DataInput in)
	{
		super.deserialize(in);
		link = new ManagedEntityLink(
			getContext(), (ManagedEntity)null
		);
		// The entity stays null until link.read resolves it from the stored paths.
		link.read(in);
		loadedFields.add(link);
	}

	@Override
	public boolean isSelectable()
	{
		return false;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == null)
		{
			return false;
		}
		if (object instanceof NetworkObject == false)
		{
			return false;
		}
		NetworkObject that = (NetworkObject)object;
		return this.checksum == that.checksum;
	}

	@Override
	public boolean applyToEntity(ManagedEntity x, boolean y, boolean z)
	{
		return bind((Network)x, y, z);
	}

	/**
	 * Configured once it holds its network link, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return link != null;
	}
}
