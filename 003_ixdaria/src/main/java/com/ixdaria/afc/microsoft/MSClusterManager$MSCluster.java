package com.ixdaria.afc.microsoft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An item of the failover cluster tree: the cluster itself, a group (role) or a resource of a
 * group. Each item has the selection path of its parent and its own path name. The cluster holds
 * its groups and the names of its nodes, as the native library reads them.
 */
public class MSClusterManager$MSCluster
{
	protected String parentPath;
	protected String pathName;
	protected final ArrayList clusterGroups = new ArrayList();
	protected final ArrayList clusterNodes = new ArrayList();

	public MSClusterManager$MSCluster()
	{
		this("", "");
	}

	public MSClusterManager$MSCluster(String parentPath, String pathName)
	{
		this.parentPath = parentPath;
		this.pathName = pathName;
	}

	public String getParentPath()
	{
		return parentPath;
	}

	public void setParentPath(String parentPath)
	{
		this.parentPath = parentPath;
	}

	public String getPathName()
	{
		return pathName;
	}

	public void setPathName(String pathName)
	{
		this.pathName = pathName;
	}

	/** Every group of the cluster. */
	public Collection getClusterGroup()
	{
		return clusterGroups;
	}

	/** Called by the native library for each group it reads. */
	public void addClusterGroup(MSClusterManager$ClusterGroup group)
	{
		clusterGroups.add(group);
	}

	/** Called by the native library for each node it reads. */
	public void addClusterNode(String nodeName)
	{
		clusterNodes.add(nodeName);
	}

	/** The groups that are online on a node. */
	public Collection getActiveClusterGroup()
	{
		return groups(true);
	}

	public Collection getNonActiveClusterGroup()
	{
		return groups(false);
	}

	public ArrayList getClusterNodes()
	{
		return clusterNodes;
	}

	private Collection groups(boolean active)
	{
		ArrayList list = new ArrayList();
		for (Iterator it = clusterGroups.iterator(); it.hasNext();)
		{
			MSClusterManager$ClusterGroup g = (MSClusterManager$ClusterGroup) it.next();
			if (g.isActive() == active)
			{
				list.add(g);
			}
		}
		return list;
	}
}
