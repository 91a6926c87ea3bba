package com.ixdaria.afc.microsoft;

/**
 * A resource of a cluster group, e.g. the virtual machine or a disk of a clustered VM: its type,
 * name and id (path name) under the selection path of its group.
 */
public class MSClusterManager$ClusterGroupResource extends MSClusterManager$MSCluster
{
	private String name = "";
	private String type = "";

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

	protected void setNameAndType(String name, String type)
	{
		this.name = name;
		this.type = type;
	}
}
