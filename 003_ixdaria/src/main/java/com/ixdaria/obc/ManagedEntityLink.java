/*
 * Lets a vim25 `ManagedEntity` be written to a stream and read back by inventory path rather than
 * by object identity, then rebound to the live inventory. `write` stores the entity's path: for a
 * datastore a path and encoded name, and for a virtual machine also its datastore file path and
 * datacenter path. `read` resolves these through the search index and flags the link missing when
 * nothing matches. A read record also creates `reference`, which makes `isValid` re-resolve the
 * path and rebind. A missing folder can be recreated from the root folder by `recoverFolder`.
 * `bindEntity` keeps entity, flags, reference and missing in step.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.StoragePod;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

/**
 * Inventory item that represents a managed entity.
 */

public class ManagedEntityLink extends SerialNode implements LinkSource
{
	private ManagedEntity entity;
	private ManagedObjectReference reference;
	private String path, vmPathName, datacenterPath;
	/**
	 * The type flags come from the entity in `setEntity` or from the stream in `read`. `missing`
	 * is set only by `read` and cleared only by `bindEntity`.
	 */
	private boolean isFolder = false, isVirtualMachine = false, isDatastore = false, missing = false;

	public ManagedEntityLink(ConnectionContext context, ManagedEntity entity)
	{
		super(context);
		setEntity(entity);
	}

	public ManagedEntityLink(ConnectionContext context, ManagedObjectReference ref)
	{
		super(context);
		setEntityFromReference(ref);
	}

	public void setEntity(ManagedEntity entity)
	{
		this.entity = entity;
		// `StoragePod` entities pass the `Folder` check but are excluded, so they are never
		// treated as folders, for example by `recoverFolder`.
		isFolder = entity instanceof Folder && !(entity instanceof StoragePod);
		isVirtualMachine = entity instanceof VirtualMachine;
		isDatastore = entity instanceof Datastore;
	}

	public void setEntityFromReference(ManagedObjectReference ref)
	{
		// A null ref leaves `entity` null and all flags at their defaults.
		if (ref != null)
		{
			setEntity(MorUtil.createExactManagedEntity(getServiceInstance().getServerConnection(), ref));
		}
	}

	public ManagedEntity getEntity()
	{
		return entity;
	}

	/**
	 * The linked entity (callers read a link's target under this name).
	 */
	public ManagedEntity checksum()
	{
		return getEntity();
	}

	private ManagedObjectReference getEntityReference()
	{
		if (entity != null)
		{
			return entity.getMOR();
		}
		return null;
	}

	/**
	 * Returns the reference object created by `read` when there is one, otherwise the live
	 * entity's own MOR, or null when neither exists.
	 */
	public ManagedObjectReference getReference()
	{
		if (reference == null)
		{
			return getEntityReference();
		}
		return reference;
	}

	public boolean isMissing()
	{
		return missing;
	}

	@Override
	public boolean isValid()
	{
		// Only links that were read back have a reference, so only they are re-resolved here. A
		// link built from a live entity goes straight to the base check.
		if (reference != null)
		{
			if (isVirtualMachine)
			{
				String path2 = getContext().normalizePath(path);
				String vmPathName2 = getContext().normalizePath(vmPathName);
				String datacenterPath2 = getContext().normalizePath(datacenterPath);
				// A virtual machine is looked up by its datastore file path inside its datacenter.
				// If the datacenter path resolves to something that is not a `Datacenter`, the
				// cast fails inside the try and the link is reported invalid.
				ManagedEntity entity = findEntityByPath(datacenterPath2);
				VirtualMachine vmEntity;
				try
				{
					vmEntity = getServiceInstance().getSearchIndex().findByDatastorePath((Datacenter)entity, vmPathName2);
				} catch (Exception e)
				{
					vmEntity = null;
				}
				if (vmEntity == null)
				{
					getContext().logEvent("instanceFault", path, null, null);
					return false;
				}
				// The normalized strings replace the stored ones only on success, so a failed
				// check leaves the fields as they were read.
				path = path2;
				vmPathName = vmPathName2;
				datacenterPath = datacenterPath2;
				bindEntity(vmEntity);
				log("~~~MOR Repaired Link \"" + path + "\"");
			}
			else
			{
				String path2 = getContext().normalizePath(path);
				ManagedEntity entity = findEntityByPath(path2);
				if (entity == null)
				{
					// Only a folder already flagged missing by `read` is recreated. Its result is
					// returned without calling `super.isValid`.
					if (isFolder && missing)
					{
						return recoverFolder();
					}
					getContext().logEvent("instanceFault", path, null, null);
					return false;
				}
				path = path2;
				bindEntity(entity);
				log("~~~MOR Repaired Link \"" + path + "\"");
			}
		}
		return super.isValid();
	}

	public boolean recoverFolder()
	{
		if (missing)
		{
			// `String.split` drops trailing empty strings, so "a/b/c/" gives ["a","b","c"], walked
			// from the root folder.
			Folder folder = findOrCreateFolder(path.split("/"));
			if (folder == null)
			{
				return false;
			}
			bindEntity(folder);
			log("~~~MOR Folder Recovered Link \"" + path + "\"");
		}
		// With `missing` false nothing is looked up and true is returned.
		return true;
	}

	/**
	 * Appends `leaf` to this link's path and forces a trailing slash. No separator is inserted
	 * between them: path "a/b/" and leaf "c" give "a/b/c/", while path "a/b" and leaf "c" give
	 * "a/bc/". A null or empty path with an empty leaf gives "".
	 */
	public String joinPath(String leaf)
	{
		String parentPath = leaf;
		if (path != null && !path.equals(""))
		{
			parentPath = path + parentPath;
		}
		if (!"".equals(parentPath) && !parentPath.endsWith("/"))
		{
			parentPath = parentPath + "/";
		}
		return parentPath;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * The linked entity's name; for a link read back and not found, the last part of its path.
	 */
	public String getName()
	{
		if (entity != null) return getContext().getEntityName(entity);
		if (path == null) return null;
		// For example "a/b/c/" gives "c", and a path without any slash is returned whole.
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/**
	 * Recomputes `path`, and for a virtual machine its file path and datacenter path, from the
	 * live entity. With no entity the stored values are kept.
	 */
	public void refreshFromInventory()
	{
		if (entity != null)
		{
			path = getContext().getInventoryPath(entity, false);
			if (isVirtualMachine)
			{
				vmPathName = ((VirtualMachine)entity).getConfig().getFiles().getVmPathName();
				Datacenter datacenter = getContext().getDatacenter(entity);
				datacenterPath = getContext().getInventoryPath(datacenter, false);
			}
		}
	}

	@Override
	public void write(DataOutput out)
	{
		// When `writePresent` returns false nothing more is written. `read` stops at the matching
		// `readPresent`, so the two must stay in step.
		if (!writePresent(out, entity))
		{
			return;
		}
		// Refreshed just before writing, so the record holds the entity's current location rather
		// than the one seen at binding time.
		refreshFromInventory();
		writeBoolean(out, isDatastore);
		// A datastore is written as two strings, the path from `getInventoryPath` with true plus
		// "/" and then the encoded display name. `read` joins them back into one path.
		if (isDatastore)
		{
			writeString(out, getContext().getInventoryPath(entity, true) + "/");
			writeString(out, getContext().encodeName(getContext().getDisplayName(entity)));
		}
		else
		{
			writeString(out, path);
		}
		writeBoolean(out, isFolder);
		writeBoolean(out, isVirtualMachine);
		// The field order (`isDatastore`, path strings, `isFolder`, `isVirtualMachine`, VM
		// strings) is exactly the order `read` consumes.
		if (isVirtualMachine)
		{
			writeString(out, getContext().encodeDatastorePath(vmPathName));
			writeString(out, datacenterPath);
		}
	}
	
	public void read(DataInput in)
	{
		if (!readPresent(in))
		{
			return;
		}
		// Creating `reference` marks this link as read back, which later makes `isValid`
		// re-resolve it. An existing reference object is kept and updated in place by
		// `bindEntity`.
		if (reference == null)
		{
			reference = new ManagedObjectReference();
		}
		isDatastore = readBoolean(in, false);
		if (isDatastore)
		{
			path = readString(in, null);
			path = path + getContext().decodeName(readString(in, null));
			path = getContext().normalizePath(path);
		}
		else
		{
			path = getContext().normalizePath(readString(in, null));
		}
		isFolder = readBoolean(in, false);
		isVirtualMachine = readBoolean(in, false);
		if (isVirtualMachine)
		{
			vmPathName = getContext().decodeDatastorePath(readString(in, null));
			vmPathName = getContext().normalizePath(vmPathName);
			datacenterPath = getContext().normalizePath(readString(in, null));
			ManagedEntity entity = findEntityByPath(datacenterPath);
			try {
				this.entity = getServiceInstance().getSearchIndex().findByDatastorePath((Datacenter)entity, vmPathName);
			}
			catch (Exception e) {
				this.entity = null;
			}
		}
		else
		{
			this.entity = findEntityByPath(path);
		}
		// An unresolved link keeps its path and flags, so `isValid` or `recoverFolder` can try
		// again later.
		if (this.entity == null)
		{
			missing = true;
			log("~~~MOR Missing Link \"" + path + "\"");
		}
		else
		{
			bindEntity(this.entity);
		}
	}

	/**
	 * Lookup exceptions count as not found, so callers only test for null.
	 */
	private ManagedEntity findEntityByPath(String path)
	{
		if (path == null)
		{
			return null;
		}
		ManagedEntity entity;
		try
		{
			entity = getServiceInstance().getSearchIndex().findByInventoryPath(path);
		}
		catch (Exception ex)
		{
			entity = null;
		}
		return entity;
	}

	/**
	 * The entity must be non-null. Its MOR value and type are copied into the existing reference
	 * object, so anyone already holding that object from `getReference` sees the rebound entity.
	 */
	private void bindEntity(ManagedEntity entity)
	{
		setEntity(entity);
		if (reference != null)
		{
			reference.setVal(entity.getMOR().getVal());
			reference.setType(entity.getMOR().getType());
		}
		missing = false;
	}

	// Creates the folders path[targetIndex..] under the given folder; on failure the created ones are destroyed again.
	private Folder createFolders(Folder folder, String[] path, int targetIndex)
	{
		Folder resultVal = null;
		Folder leaf = null;
		ArrayList folders = new ArrayList();
		boolean fault = false;
		// A null folder, or a null or empty path, returns null without creating anything.
		if (folder != null && path != null && path.length > 0)	
		{
			resultVal = folder;
			// Each new folder is created inside the previous one. For example, targetIndex 1 on
			// ["a","b","c"] creates "b" under `folder` and "c" under "b".
			for (int i = targetIndex; i < path.length; i++)
			{
				try
				{
					resultVal = resultVal.createFolder(path[i]);
					folders.add(resultVal);
					if (leaf == null)
					{
						// `leaf` holds the first, topmost new folder, and that is the one
						// destroyed after a failure.
						leaf = resultVal;
					}
				}
				catch (Exception ex)
				{
					fault = true;
					getContext().logError(ex, "fault", path[i], path[i], new String[]{"createFolder", getClass().getName()});
					break;
				}
			}
			if (fault)
			{
				// After a failure the result is null and the list is emptied, so nothing is
				// registered or logged. Errors while destroying are ignored.
				resultVal = null;
				folders.clear();
				try
				{
					if (leaf != null)
					{
						getContext().waitForTask(leaf.destroy_Task());
					}
				}
				catch (Exception ex)
				{
				}				
			}
		}
		// Folders are registered and logged only after the whole chain succeeded. If `targetIndex`
		// equals `path.length`, nothing is created and `folder` itself is returned.
		if (resultVal != null)
		{
			for (ManagedEntity fv : (ArrayList<ManagedEntity>)folders)
			{
				getContext().registerEntity(fv);
				getContext().logEvent("create", getContext().getDisplayPath(fv), getContext().getDisplayName(fv), null);
			}
		}
		return resultVal;
	}

	/**
	 * Walks the names from the root folder with `findChild`. At the first name not found, it
	 * creates the rest under the last entity found, if that entity is a `Folder`; otherwise it
	 * logs a fault and returns null. When all names exist, the last entity is returned only if it
	 * is a `Folder`. A null path or any exception gives null.
	 */
	private Folder findOrCreateFolder(String[] path)
	{
		Folder resultVal = null;
		int pathIndex = 0;
		ManagedEntity parent = null;
		ManagedEntity child = null;
		try
		{
			parent = getServiceInstance().getRootFolder();
			while (path != null && pathIndex < path.length)
			{
				try
				{
					// A failed lookup counts as an absent child, which leads to the folder being
					// created from here.
					child = getServiceInstance().getSearchIndex().findChild(parent, path[pathIndex]);
				}
				catch (Exception ex)
				{
					child = null;
				}
				if (child != null)
				{
					parent = child;
					pathIndex++;
				}
				else
				{
					if (parent instanceof Folder)
					{
						return createFolders((Folder)parent, path, pathIndex);
					}
					else
					{
						getContext().logEvent("fault", path[pathIndex], path[pathIndex], new String[]{"createFolderFromRoot"});
						break;
					}
				}
			}
			if (path != null && pathIndex == path.length && parent instanceof Folder)
			{
				resultVal = (Folder)parent;
			}
		}
		catch (Exception ex)
		{
		}
		return resultVal;
	}
}
