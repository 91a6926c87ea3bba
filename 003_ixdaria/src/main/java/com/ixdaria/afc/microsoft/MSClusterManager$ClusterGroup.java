package com.ixdaria.afc.microsoft;

import java.util.ArrayList;

/**
 * A group (role) of a failover cluster, e.g. the group of a clustered VM.
 */
public class MSClusterManager$ClusterGroup extends MSClusterManager$MSCluster
{
	private String name;
	private boolean active = false;
	/** Set by the cluster library when it loads the group. */
	private String currentOwner = "";
	private final ArrayList clusterResources = new ArrayList();

	/** An empty group, filled from its backed-up data (see RestoreVmCmd). */
	public MSClusterManager$ClusterGroup()
	{
		this("");
	}

	public MSClusterManager$ClusterGroup(String name)
	{
		this.name = name;
	}

	/** A group read from the cluster: its id is its path name; active when online on a node. */
	public MSClusterManager$ClusterGroup(String parentPath, String id, String name, boolean active)
	{
		super(parentPath, id);
		this.name = name;
		this.active = active;
	}

	public String getID()
	{
		return getPathName();
	}

	public boolean isActive()
	{
		return active;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** The node the group is online on. */
	public String getCurrentOwner()
	{
		return currentOwner;
	}

	public ArrayList getClusterResource()
	{
		return clusterResources;
	}

	public void addClusterResource(MSClusterManager$ClusterGroupResource resource)
	{
		clusterResources.add(resource);
	}

	protected void setNameAndType(String name, String type)
	{
		this.name = name;
	}
}
