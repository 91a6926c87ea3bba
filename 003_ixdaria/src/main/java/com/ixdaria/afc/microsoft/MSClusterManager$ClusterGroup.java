package com.ixdaria.afc.microsoft;

/**
 * A group (role) of a failover cluster, e.g. the group of a clustered VM.
 */
public class MSClusterManager$ClusterGroup
{
	private String name;

	public MSClusterManager$ClusterGroup(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
