package com.ixdaria.obc;

import java.util.ArrayList;

/**
 * Stores the restore state of a node after resolving its path and name.
 */
class RestoreNodeState
{
	/**
	 * parent node path
	 */
	private String path;

	/**
	 * vm name
	 */
	private String name;

	/**
	 * instance of vm info
	 */
	private InventoryObject restoreInfo;

	/**
	 * to store if the node is already restored
	 */
	private boolean done;

	/**
	 * to store if the node is picked for restore
	 */
	private boolean selected;

	/**
	 * entries associated with this node
	 */
	private ArrayList entries;

	private final VMwareRestoreTask owner;

	public RestoreNodeState(final VMwareRestoreTask owner, final String path, final String name)
	{
		this.owner = owner;
		restoreInfo = null;
		done = false;
		entries = new ArrayList();

		this.path = path;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setSelected(final boolean selected)
	{
		this.selected = selected;
	}

	public void addEntry(final ItemPath path)
	{
		entries.add(path);
	}

	public ArrayList getEntries()
	{
		return entries;
	}

	public InventoryObject resolveRestoreInfo(final VMHostVCenter source)
	{
		// resolved once, only when a path is known
		if ((restoreInfo == null) && (path != null))
		{
			restoreInfo = source.getConfigInstance(path, name);
		}
		return restoreInfo;
	}

	public boolean isDone()
	{
		return done;
	}

	public void setDone(final boolean done)
	{
		this.done = done;
	}
}
