package com.ixdaria.obc;

import com.vmware.vim25.IpPool;
import com.vmware.vim25.IpPoolAssociation;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.IpPoolManager;
import com.vmware.vim25.mo.ManagedEntity;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;
import java.util.Collections;

/*
 * Inventory item for a VMware datacenter, including its IP pools
 */
public class DatacenterItem extends InventoryObject
{

	/*
	 * Static data used to describe identify an object of this type
	 */
	private final static ObjectType entityType = ObjectType.DataCenter;

	/*
	 * Any IP pool items which we may attach to his Datacenter item
	 */
	private IpPoolItem[] ipPools;

	/*
	 * Datacenter object that we are to consume
	 */
	private Datacenter datacenter;

	/**
	 * The datacenter is stored before init(cwd) so that it is already set when init runs.
	 */
	private DatacenterItem(ConnectionContext context,Datacenter o,ListPair cwd)
	{
		/*
		 * Initialize the object
		 */
		this(context,(short)0,0,0,"<INIT>",emptyBytes);

		/*
		 * Keep the datacenter
		 */
		datacenter = o;

		/*
		 * Complete the object build
		 */
		init(cwd);
	}

	/**
	 * Returns null for a missing context or datacenter; cwd is passed on without a check.
	 */
	public static DatacenterItem create(ConnectionContext context,Datacenter o,ListPair cwd)
	{
		/*
		 * Check if we have proper initialized data to process
		 */
		if (context == null || o == null)
		{
			/*
			 * No data, cannot continue
			 */
			return null;
		}

		/*
		 * Create the DatacenterItem object
		 */
		return new DatacenterItem(context,o,cwd);
	}

	DatacenterItem(ConnectionContext context,short mode,int flag,int kind,String name,byte[] data)
	{
		/*
		 * Pass the item data on to the base inventory object
		 */
		super(context,mode,flag,kind,name,data);
	}

	@Override
	public ObjectType getType2()
	{
		/*
		 * Return the object type to the caller
		 */
		return entityType;
	}

	@Override
	public String getContainerPath()
	{
		/*
		 * Return the object kind to the caller
		 */
		return VSphereObjectKind.DataCenter.toString();
	}

	@Override
	public String getSearchPath()
	{
		/*
		 * Return the search type to the caller
		 */
		return "Datacenter";
	}

	@Override
	public Datacenter getManagedObject()
	{
		/*
		 * Just return the collected managed object
		 */
		return datacenter;
	}

	@Override
	public Datacenter getEntity2()
	{
		return getManagedObject();
	}

	@Override
	public ManagedEntity matchEntity(ManagedEntity entity)
	{
		/*
		 * Check we got the correct type
		 */
		if (entity == null || !(entity instanceof Datacenter))
		{
			/*
			 * Nope, get out
			 */
			return null;
		}

		/*
		 * Perform a default entity match now
		 */
		return super.matchEntity(entity);
	}

	/**
	 * Builds a new item from the candidate entity, using this item's exported context, and
	 * compares the two through equals, that is, by checksum. Any exception counts as no match.
	 */
	@Override
	public boolean checkEntity(ManagedEntity entity)
	{
		/*
		 * Check we have collected the correct type
		 */
		if (!(entity instanceof Datacenter))
		{
			/*
			 * Nope, wrong type, so reject the entity
			 */
			return false;
		}

		/*
		 * Protect ourselves
		 */
		try
		{
			/*
			 * We create an execution context
			 */
			ListPair cwd = ListPair.create();

			/*
			 * We save the current item
			 */
			exportTo(cwd);

			/*
			 * Compare the checksums of the item
			 */
			return equals(create(getContext(),(Datacenter)entity,cwd));
		}
		catch (Exception e) { /* A NULL is as good as anything else */ }

		/*
		 * Send back NO match to the caller
		 */
		return false;
	}

	/**
	 * Each folder's fixed label is set on the shared cwd just before that folder is created. A
	 * failure on the host or VM folder reaches the outer catch and clears everything collected.
	 * Datastore and network failures are swallowed one by one, so the earlier results are kept.
	 * Returns null, never an empty list.
	 */
	@Override
	public ArrayList getChildren(boolean recursive)
	{
		/*
		 * Check if we have a datacenter to get children for
		 */
		if (datacenter == null)
		{
			/*
			 * We have no datacenter to process
			 */
			return null;
		}

		/*
		 * We create a temporary list of objects received
		 */
		ArrayList items = new ArrayList();

		/*
		 * We create a temporary execution context
		 */
		ListPair cwd = ListPair.create();

		/*
		 * Check if we are to process recursively
		 */
		cwd.setRecursive(recursive);

		/*
		 * Apply the include and exclude lists to the execution context
		 */
		getContext().prepareContext(cwd,includeList,excludeList,datacenter);

		/*
		 * Protect the folder processing
		 */
		try
		{
			/*
			 * Processing Folders - Hosts and Clusters
			 */
			if (datacenter.getHostFolder() != null)
			{
				/*
				 * Set the folder EXPLICIT name, we know what type of folder we have here!
				 */
				cwd.setName("Hosts and Clusters");

				/*
				 * Create the folder object
				 */
				VCenterFolder folder = VCenterFolder.create(getContext(),datacenter.getHostFolder(),cwd,FolderType.HostFolder,true);

				/*
				 * Check if we have no children
				 */
				if (!folder.hasNoChildren())
				{
					/*
					 * Add the IDs found in the folder to our own list
					 */
					folder.collectLeaves(items,recursive);
				}
			}

			/*
			 * Processing Folders - VM Templates
			 */
			if (datacenter.getVmFolder() != null)
			{
				/*
				 * Set the folder EXPLICIT name, we know what type of folder we have here!
				 */
				cwd.setName("VM Templates");

				/*
				 * Create the folder object
				 */
				VCenterFolder folder = VCenterFolder.create(getContext(),datacenter.getVmFolder(),cwd,FolderType.VmFolder,true);

				/*
				 * Check if we have no children
				 */
				if (!folder.hasNoChildren())
				{
					/*
					 * Add the IDs found in the folder to our own list
					 */
					folder.collectLeaves(items,recursive);
				}
			}

			/*
			 * Processing Folders - Datastores and Datastore Clusters
			 */
			try
			{
				/*
				 * Fetch the datastore folder object
				 */
				if (datacenter.getDatastoreFolder() != null)
				{
					/*
					 * Set the folder EXPLICIT name, we know what type of folder we have here!
					 */
					cwd.setName("Datastores and Datastore Clusters");

					/*
					 * Create the folder object
					 */
					VCenterFolder folder = VCenterFolder.create(getContext(),datacenter.getDatastoreFolder(),cwd,FolderType.DatastoreFolder,true);

					/*
					 * Check if we have no children
					 */
					if (!folder.hasNoChildren())
					{
						/*
						 * Add the IDs found in the folder to our own list
						 */
						folder.collectLeaves(items,recursive);
					}
				}
			}
			catch (Exception e)	{ /* Failures on the datastore folder are ignored */ }

			/*
			 * Processing Folders - Networking
			 */
			try
			{
				/*
				 * Fetch the network folder object
				 */
				if (datacenter.getNetworkFolder() != null)
				{
					/*
					 * Set the folder EXPLICIT name, we know what type of folder we have here!
					 */
					cwd.setName("Networking");

					/*
					 * Create the folder object
					 */
					VCenterFolder folder = VCenterFolder.create(getContext(),datacenter.getNetworkFolder(),cwd,FolderType.NetworkFolder,true);

					/*
					 * Check if we have no children
					 */
					if (!folder.hasNoChildren())
					{
						/*
						 * Add the IDs found in the folder to our own list
						 */
						folder.collectLeaves(items,recursive);
					}
				}
			}
			catch (Exception e)	{ /* Failures on the network folder are ignored */ }
		}
		catch (Exception e)
		{
			/*
			 * Log the listing fault
			 */
			logListFault(e,"");

			/*
			 * We got an error, returning NO items will cause the listing code to detect and record the error
			 */
			items.clear();
		}

		/*
		 * Do we have any items to send back?
		 */
		return items.size() > 0 ? items : null;
	}

	/**
	 * The resolved parent must be a Folder. A new datacenter is created there under the display
	 * name, and a failure is logged and gives false.
	 */
	@Override
	public boolean isReady()
	{
		/*
		 * Create a managed object reference from the entity info we already have
		 */
		ManagedEntity obj = resolveEntityRef();

		/*
		 * Check that we have a real object
		 */
		if (obj == null || !(obj instanceof Folder))
		{
			/*
			 * We got the wrong type for this object
			 */
			return false;
		}

		/*
		 * Check the OBJECT
		 */
		try
		{
			/*
			 * We attempt to create the datacenter
			 */
			datacenter = ((Folder)obj).createDatacenter(getDisplayName());
		}
		catch (Exception e) { /* We log this error */ logCreateFault(e,""); }

		/*
		 * Check if we succeeded in creating our inventory item
		 */
		return datacenter != null;
	}

	/**
	 * Returns false for a null moref or a fault, which is logged. IP pools are applied before the
	 * config.
	 */
	public boolean applyDatacenter(Datacenter moref,boolean placement,boolean config)
	{
		/*
		 * Check we got a reference to apply
		 */
		if (moref == null)
		{
			/*
			 * Nothing to apply
			 */
			return false;
		}

		/*
		 * Save the managed object first
		 */
		datacenter = moref;

		/*
		 * Protect the block
		 */
		try
		{
			/*
			 * Check if we are to configure the IP pools
			 */
			if (placement)
			{
				/*
				 * Apply the IP pools
				 */
				applyIpPools(datacenter);
			}

			/*
			 * Check if we are to apply config data to this datacenter
			 */
			if (config)
			{
				/*
				 * Call the configuration settings
				 */
				super.applyConfig();
			}
		}
		catch (Exception e)
		{
			/*
			 * Log the datacenter apply fault
			 */
			logConfigFault(e,"");
			return false;
		}

		/*
		 * Indicate success
		 */
		return true;
	}

	@Override
	public boolean isEnabled()
	{
		/*
		 * We allow this object to be selected
		 */
		return true;
	}

	/**
	 * Layout is the base data, then the pool count, then each pool. A failed query is written as a
	 * count of 0. Pools are sorted by name so the order does not depend on the server. As a side
	 * effect, ipPools is replaced by the queried pools.
	 */
	@Override
	public void serialize(DataOutput to)
	{
		/*
		 * Let the standard inventory handler record over the data part first
		 */
		super.serialize(to);

		/*
		 * Get the IP pool manager, so we can get the list of IP pools currently configured
		 */
		IpPoolManager manager = getServiceInstance().getIpPoolManager();

		/*
		 * The list of IP pools
		 */
		IpPool[] list;

		/*
		 * Protect the query
		 */
		try
		{
			/*
			 * Get the list of IP pools
			 */
			list = manager.queryIpPools(datacenter);
		}
		catch (Exception e) { /* We do not have any IP pools for this entity */ list = null; }

		/*
		 * Check if we have IP pools
		 */
		if (list == null)
		{
			/*
			 * Write ZERO entries
			 */
			writeLength(to,0);
		}
		else
		{
			/*
			 * Create local storage for all the IP pools
			 */
			ArrayList alarms = new ArrayList();

			/*
			 * Copy the IP pools to our own ArrayList
			 */
			for (IpPool entry : list)
			{
				/*
				 * Store the IP pool in our list
				 */
				alarms.add(entry);
			}

			/*
			 * Sort the IP pools before serialization
			 */
			sortAlarmList(alarms);

			/*
			 * Write how many IpPools we have been serialised
			 */
			writeLength(to,alarms.size());

			/*
			 * Create the space needed to receive all the IP pools
			 */
			ipPools = new IpPoolItem[alarms.size()];

			/*
			 * Wrap our serialized data in new items
			 */
			for (int i = 0; i < alarms.size(); ++i)
			{
				/*
				 * Create the local link to use for this IP pool
				 */
				ipPools[i] = new IpPoolItem(getContext(),(IpPool)alarms.get(i));

				/*
				 * Write out our IP pool
				 */
				ipPools[i].write(to);
			}
		}
	}

	/**
	 * A count of zero or less leaves ipPools unchanged. Each pool read is added to links.
	 */
	@Override
	public void deserialize(DataInput from)
	{
		/*
		 * Let the standard inventory handler restore over the data part first
		 */
		super.deserialize(from);

		/*
		 * Read how many IP pools we have been serialised
		 */
		short load = readLength(from);

		/*
		 * Check if we have IP pools
		 */
		if (load > 0)
		{
			/*
			 * Create the space needed to receive all the serialised IP pools
			 */
			ipPools = new IpPoolItem[load];

			/*
			 * Wrap our serialized data in new items
			 */
			for (int i = 0; i < load; ++i)
			{
				/*
				 * Create the local link that we will be using for this IP pool
				 */
				ipPools[i] = new IpPoolItem(getContext(),(IpPool)null);

				/*
				 * Read in our IP pool
				 */
				ipPools[i].read(from);

				/*
				 * Register the link with this item
				 */
				loadedFields.add(ipPools[i]);
			}
		}
	}

	/**
	 * Equality depends only on the checksum field from the base class.
	 */
	@Override
	public boolean equals(Object obj)
	{
		/*
		 * Check if the argument is null
		 */
		if (obj == null)
		{
			/*
			 * The argument is null, we cannot compare with null, hence we indicate that they are not equal
			 */
			return false;
		}

		/*
		 * Check if the argument is of this class
		 */
		if (!(obj instanceof DatacenterItem))
		{
			/*
			 * The passed argument is not an instance of this class
			 */
			return false;
		}

		/*
		 * Both objects are of the same type
		 */
		DatacenterItem other = (DatacenterItem)obj;

		/*
		 * Compare the check-sums of the two objects
		 */
		return (checksum == other.checksum);
	}

	private void sortAlarmList(ArrayList alarms)
	{
		/*
		 * Sort the array list based on name of the IP pools
		 */
		Collections.sort(alarms,new IpPoolNameComparator(this));
	}

	/**
	 * Every pool already on the datacenter is destroyed before the saved pools are recreated. Each
	 * association is re-pointed to the network of the same name in this datacenter; one with no
	 * name match keeps the reference it was saved with. Any exception ends the rest of the work
	 * and is logged, and pools already destroyed stay gone.
	 */
	private void applyIpPools(Datacenter dc)
	{
		/*
		 * Protect this block as well
		 */
		try
		{
			/*
			 * Get the IP pool manager
			 */
			IpPoolManager manager = getServiceInstance().getIpPoolManager();

			/*
			 * Check if any IP pool exists already on this Datacenter - we delete all existing IP pools
			 */
			IpPool[] pools = manager.queryIpPools(dc);

			/*
			 * Check that we have existing pools
			 */
			for (int i = 0; pools != null && i < pools.length; ++i)
			{
				/*
				 * Remove the IP pool
				 */
				manager.destroyIpPool(dc,pools[i].getId(),true);
			}

			/*
			 * Now that we have deleted all existing IP pools, we can (re-)create the pools we have previously backed up
			 */
			ManagedEntity[] networks = new InventoryNavigator(dc).searchManagedEntities("Network");

			/*
			 * Re-create all the IP pool instances
			 */
			for (int i = 0; ipPools != null && i < ipPools.length; ++i)
			{
				/*
				 * Check this IP pool
				 */
				IpPool item = ipPools[i].checksum();

				/*
				 * The associated networks are matched by name to the networks of the Datacenter being restored
				 */
				IpPoolAssociation[] associations = item.getNetworkAssociation();

				/*
				 * Check if we have networks and associations to match
				 */
				if (networks != null && associations != null)
				{
					/*
					 * Re-setup the associations
					 */
					for (IpPoolAssociation entry : associations)
					{
						/*
						 * Get the name of the current association
						 */
						String networkName = entry.getNetworkName();

						/*
						 * Try to find a matching network
						 */
						for (ManagedEntity network : networks)
						{
							/*
							 * Check if we have the correct network
							 */
							if (getContext().getEntityName(network).equals(networkName))
							{
								/*
								 * Set the moref of the network for the current association
								 */
								entry.setNetwork(network.getMOR());
								// The first network whose name matches is used.
								break;
							}
						}
					}
				}

				/*
				 * We recreate the IP pool
				 */
				manager.createIpPool(dc,item);
			}
		}
		catch (Exception e) { /* We cannot restore the IP pools */ logConfigFault(e,""); }
	}

	/**
	 * The entity is cast to Datacenter, so any other type throws ClassCastException. A null entity
	 * gives false.
	 */
	@Override
	public boolean applyToEntity(ManagedEntity entity, boolean placement, boolean config)
	{
		/*
		 * Apply the datacenter based on the managed object
		 */
		return applyDatacenter((Datacenter)entity,placement,config);
	}

	/**
	 * Configured once it holds its IP pools, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return ipPools != null;
	}
}
