package com.ixdaria.afc.microsoft;

import java.util.ArrayList;

/**
 * A resource of a cluster group, e.g. the virtual machine or a disk of a clustered VM: its type,
 * name and id (path name) under the selection path of its group.
 */
public class MSClusterManager$ClusterGroupResource extends MSClusterManager$MSCluster
{
	private String name = "";
	private String type = "";
	/** Set by the cluster library when it loads the resource: its state ("Online", ...) and the names it depends on. */
	private String statusString = "";
	private final ArrayList dependencies = new ArrayList();

	/** An empty resource of the group with this id, filled from its backed-up data or the cluster. */
	public MSClusterManager$ClusterGroupResource(String groupId)
	{
		super(groupId, "");
	}

	public MSClusterManager$ClusterGroupResource(String parentPath, String pathName, String name, String type)
	{
		super(parentPath, pathName);
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getStatusString()
	{
		return statusString;
	}

	public ArrayList getDependencies()
	{
		return dependencies;
	}

	protected void setNameAndType(String name, String type)
	{
		this.name = name;
		this.type = type;
	}
}
