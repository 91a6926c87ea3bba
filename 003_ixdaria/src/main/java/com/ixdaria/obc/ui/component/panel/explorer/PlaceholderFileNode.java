package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.Snapshot;
import com.ixdaria.obc.VMHost;

import java.util.ArrayList;

/**
 * Snapshot created for a host-level path that the host's snapshot list does not contain. It has no
 * VMs or disks, and refresh does nothing.
 */
public class PlaceholderFileNode extends Snapshot
{
	String path = "";

	// For placeholder node only, use name and sPath
	public PlaceholderFileNode(String name, String sPath, VMHost vmHost2)
	{
		// The snapshot takes the name; getPath() returns sPath.
		super(vmHost2, name);
		path = sPath;
	}

	public void refresh()
	{
		// just need to return as this doesn't apply to placeholder object
		return;
	}

	public void setVmList(ArrayList vmList)
	{
		// just need to return as this doesn't apply to placeholder object
		return;
	}

	/**
	 * Returns null, not an empty list, so callers must check for null.
	 */
	public ArrayList getVmList()
	{
		// just need to return as this doesn't apply to placeholder object
		return null;
	}

	public ArrayList getDiskList()
	{
		// just need to return as this doesn't apply to placeholder object
		return null;
	}

	public String getPath()
	{
		return path;
	}
}
