/*
 * Represents a resource pool in the inventory tree, built either from a live pool or from
 * serialized data. serialize writes the base fields and then the live pool's resource config.
 * deserialize reads that back into config, which isReady uses to create the pool under its
 * resolved parent and update uses to push onto an existing pool. getChildren walks child pools,
 * vApps and VMs. Equality rests only on the checksum field.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class ResourcePoolNode extends InventoryObject implements VimEnumConstants {

	/*
	 * object logical type.
	 */
	private static final ObjectType type = ObjectType.ResourcePool;

	/*
	 * Configuration nodes extracted from entity
	 */
	private ResourceConfigNode config;

	/*
	 * Associated resource pool
	 */
	private ResourcePool pool;

	/*
	 * The root pool of a compute resource uses a different container name.
	 */
	private boolean root = false;

	/**
	 * Create new ResourcePoolNode instance by associated resource pool
	 */
	private ResourcePoolNode(ConnectionContext context, ResourcePool pool, ListPair execContext)
		{
			this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);
			this.pool = pool;

			init(execContext);

			// A pool whose parent is a ComputeResource is the root pool.
			if (context.getParent(pool) instanceof ComputeResource)
				root = true;
		}

	ResourcePoolNode(ConnectionContext context, short options, int checksum, int entityRef, String displayName, byte[] userData)
		{
			super(context, options, checksum, entityRef, displayName, userData);
		}

	/**
	 * Static factory creates new ResourcePoolNode object
	 */
	public static ResourcePoolNode create(ConnectionContext context, ResourcePool pool, ListPair execContext)
		{
			if (context == null || pool == null)
				return null;

			return new ResourcePoolNode(context, pool, execContext);
		}

	@Override
	public ObjectType getType2()
		{
			return type;
		}

	@Override
	public String getContainerPath()
		{
			// root is set only at construction from the parent's type, so nodes rebuilt through
			// deserialize report the plain ResourcePool container.
			if (root)
				return EntityKind.RootResourcePool.toString();
			else
				return EntityKind.ResourcePool.toString();
		}

	@Override
	public String getSearchPath()
		{
			return "ResourcePool";
		}

	@Override
	public ResourcePool getManagedObject()
		{
			return pool;
		}

	@Override
	public ResourcePool getEntity2()
		{
			return getManagedObject();
		}

	@Override
	public ManagedEntity matchEntity(ManagedEntity entity)
		{
			// Anything that is not a ResourcePool, including null, is rejected before the base
			// match runs.
			if (!(entity != null && entity instanceof ResourcePool))
				return null;

			return super.matchEntity(entity);
		}

	@Override
	public boolean checkEntity(ManagedEntity entity)
		{
			// Builds a fresh node from the candidate using this node's exported exec context and
			// compares checksums through equals. Any failure while building counts as no match.
			if (entity instanceof ResourcePool)
				try
				{
					ListPair execContext = ListPair.create();
					exportTo(execContext);
					return equals(create(getContext(), (ResourcePool) entity, execContext));
				}
				catch (Exception e)
				{
					return false;
				}

			return false;
		}

	@Override
	public ArrayList getChildren(boolean recursive)
		{
			if (pool == null)
				return null;

			ArrayList list = new ArrayList();
			// One exec context serves all children; its name is cleared before each child so a
			// previous child's name does not carry over.
			ListPair execContext = ListPair.create();
			execContext.setRecursive(recursive);
			getContext().applyFilters(execContext, includeList, excludeList, pool);

			try
			{
				ResourcePool[] pools = pool.getResourcePools();
				for (int i = 0; pools != null && i < pools.length; i++)
				{
					InventoryObject entity = null;
					execContext.setName(null);
					// VirtualApp is tested first because a vApp is also a ResourcePool and would
					// otherwise become a plain pool node.
					if (pools[i] instanceof VirtualApp)
						entity = VirtualAppNode.create(getContext(), (VirtualApp) pools[i], execContext);
					else
						entity = ResourcePoolNode.create(getContext(), pools[i], execContext);

					if (entity != null)
						entity.collectLeaves(list, recursive);
				}

				VirtualMachine[] vms = pool.getVMs();
				for (int i = 0; vms != null && i < vms.length; i++)
				{
					execContext.setName(null);
					VmConfig.create(getContext(), vms[i], execContext, true).collectLeaves(list, recursive);
				}
			}
			catch (Exception e)
			{
				// A failure anywhere discards the children collected so far, so the caller gets
				// null rather than a partial list. An empty result is also returned as null.
				logListFault(e, "");
				list.clear();
			}

			if (list.size() > 0)
				return list;
			return null;
		}

	@Override
	public boolean isReady()
		{
			ManagedEntity parentEntity = resolveEntityRef();

			if (parentEntity != null && (parentEntity instanceof ResourcePool))
			{
				try
				{
					// The pool is created under the resolved parent from the display name and the
					// deserialized spec, so config must already be loaded. Ready means a pool is
					// now held.
					pool = ((ResourcePool) parentEntity).createResourcePool(getDisplayName(), config.getSpec());
				}
				catch (Exception e)
				{
					logCreateFault(e, "");
				}

				if (pool != null)
					return true;
			}

			return false;
		}

	/**
	 * Returns false for a null pool or a config fault, which is logged. Entity
	 * and change version are taken from the live pool, since the stored spec carries no change
	 * version.
	 */
	public boolean update(ResourcePool newPool, boolean updateConfig, boolean applyChange)
		{
			if (newPool == null)
				return false;

			pool = newPool;
			try
			{
				if (updateConfig)
				{
					ResourceConfigSpec spec = config.getSpec();
					// The stored spec is changed in place, so config keeps the live entity and
					// change version after this call.
					spec.setEntity(pool.getConfig().getEntity());
					spec.setChangeVersion(pool.getConfig().getChangeVersion());
					pool.updateConfig(getDisplayName(), spec);
				}
				if (applyChange)
					super.applyConfig();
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
	public void serialize(DataOutput output)
		{
			super.serialize(output);

			// config is rebuilt from the live pool on every serialize, so pool must be set before
			// this runs.
			config = new ResourceConfigNode(getContext(), pool.getConfig());
			config.write(output);
		}

	@Override
	public void deserialize(DataInput input)
		{
			super.deserialize(input);

			config = new ResourceConfigNode(getContext(), null);
			config.read(input);
			loadedFields.add(config);
		}

	@Override
	public boolean equals(Object other)
		{

			if (other == null)
				return false;
			if (!(other instanceof ResourcePoolNode))
				return false;

			ResourcePoolNode node = (ResourcePoolNode) other;
			// Two nodes are equal when their checksum fields match, whatever their pool or config.
			return checksum == node.checksum;
		}

	@Override
	public boolean applyToEntity(ManagedEntity entity, boolean updateConfig, boolean applyChange)
		{
			// A non-ResourcePool entity throws ClassCastException here, before update runs.
			return update((ResourcePool) entity, updateConfig, applyChange);
		}

	/**
	 * Configured once it holds its resource configuration, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return config != null;
	}
}
