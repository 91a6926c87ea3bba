/*
 * A folder-type InventoryObject built from just a name and a path. TreeFolderNode uses it for
 * extra paths that the listing lacks. It is never ready or enabled, its entity lookups return
 * null, and applyToEntity and checkEntity return false. The path is stored as the parent path,
 * which is the value TreeFolderNode.getNodeName reads back.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.InventoryObject;
import com.ixdaria.obc.ObjectType;
import com.ixdaria.obc.VSphereObjectKind;
import com.vmware.vim25.mo.ExtensibleManagedObject;
import com.vmware.vim25.mo.ManagedEntity;

import java.util.ArrayList;

public class VmFolderNode extends InventoryObject
{
	private static final ObjectType FOLDER_TYPE = ObjectType.Folder;

	protected VmFolderNode(String name, String sPath)
	{
		super(null, (short)0, 0, 0, name, null);
		// The path is kept as the parent path, so this node matches extra paths by that value.
		setParentPath(sPath);
	}

	public boolean isReady()
	{
		return false;
	}

	public boolean applyToEntity(ManagedEntity folder, boolean bWithLog, boolean bSelectHostFirst)
	{
		return false;
	}

	public boolean checkEntity(ManagedEntity folder)
	{
		return false;
	}

	public ObjectType getType2()
	{
		return FOLDER_TYPE;
	}

	public ManagedEntity buildPath()
	{
		return null;
	}

	public ManagedEntity getEntity2()
	{
		return null;
	}

	public String getContainerPath()
	{
		return VSphereObjectKind.GeneralFolder.toString();
	}

	public ArrayList getChildren(boolean bAll)
	{
		return null;
	}

	public boolean isEnabled()
	{
		return false;
	}

	public String getSearchPath()
	{
		return "Folder";
	}

	public ExtensibleManagedObject getManagedObject()
	{
		return buildPath();
	}

	/**
	 * Configured once it holds its path.
	 */
	public boolean isConfigured()
	{
		return getParentPath() != null;
	}
}
