package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.obc.Platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The failover cluster of a Hyper-V host through the native cluster library, which exists for
 * 64-bit Windows only. One shared instance: init() reads the cluster with its groups (roles),
 * their resources and its nodes; the other calls act on the cluster, group and resource handles
 * the library opens, where 0 means none.
 */
public class MSClusterManager
{
	private static MSClusterManager instance = null;

	private static final String libName = "MSCluster64";

	private static boolean dllLoaded = false;

	private GeneralEvent progressListener;

	private MSClusterManager$MSCluster cluster = new MSClusterManager$MSCluster();

	/** group id (upper case) -> its resources */
	private final Map resourcesByGroup = new HashMap();

	private MSClusterManager(GeneralEvent gEvent)
	{
		progressListener = gEvent;
	}

	public static synchronized MSClusterManager getInstance(GeneralEvent gEvent)
	{
		if (instance == null)
		{
			instance = new MSClusterManager(gEvent);
		}
		else
		{
			instance.reset(gEvent);
		}
		return instance;
	}

	public void reset(GeneralEvent gEvent)
	{
		progressListener = gEvent;
	}

	public synchronized void loadDLL() throws MSClusterExpt.UnableToLoadLibrary
	{
		if (dllLoaded)
		{
			return;
		}
		if (!Platform.isWindows || !Platform.is64Bit)
		{
			throw new MSClusterExpt.UnableToLoadLibrary(libName + ".dll is not available on " + Platform.osName);
		}
		try
		{
			System.loadLibrary(libName);
		}
		catch (SecurityException e)
		{
			throw new MSClusterExpt.UnableToLoadLibrary(e.getMessage());
		}
		catch (UnsatisfiedLinkError e)
		{
			throw new MSClusterExpt.UnableToLoadLibrary(e.getMessage());
		}
		dllLoaded = true;
	}

	/** Reads the cluster of this host afresh. */
	public synchronized void init() throws MSClusterExpt
	{
		MSClusterManager$MSCluster c = new MSClusterManager$MSCluster();
		Map previous = new HashMap(resourcesByGroup);
		resourcesByGroup.clear();
		if (!loadCluster(c, progressListener))
		{
			resourcesByGroup.clear();
			resourcesByGroup.putAll(previous);
			throw new MSClusterExpt("Unable to read the cluster of this host");
		}
		cluster = c;
	}

	/** Called by the native library for each resource of a group it reads. */
	public void addClusterGroupResource(String groupId, MSClusterManager$ClusterGroupResource resource)
	{
		String key = groupId.toUpperCase();
		ArrayList list = (ArrayList) resourcesByGroup.get(key);
		if (list == null)
		{
			list = new ArrayList();
			resourcesByGroup.put(key, list);
		}
		list.add(resource);
	}

	/**
	 * Whether a backed-up entry's ext type is the type of a cluster resource (e.g. "Physical Disk",
	 * "Network Name", "MSMQ") rather than one of the tree's own codes such as "VM_TYPE" or "HIDDEN".
	 */
	public static boolean isClusterResource(String extType)
	{
		return extType != null && extType.length() > 0
			&& (!extType.equals(extType.toUpperCase()) || extType.indexOf(' ') >= 0 || "MSMQ".equals(extType));
	}

	public MSClusterManager$MSCluster getCluster()
	{
		return cluster;
	}

	/**
	 * The items under a selection path: under the cluster its groups, under a group its
	 * resources; nothing under any other path.
	 */
	public Collection list(String selectionPath)
	{
		String path = selectionPath == null ? "" : selectionPath;
		String clusterPath = MSVMManager$Node.separator + cluster.getPathName();
		if ("".equals(path) || path.equalsIgnoreCase(clusterPath) || path.equalsIgnoreCase(cluster.getPathName()))
		{
			return new ArrayList(cluster.getClusterGroup());
		}
		for (Iterator it = cluster.getClusterGroup().iterator(); it.hasNext();)
		{
			MSClusterManager$ClusterGroup g = (MSClusterManager$ClusterGroup) it.next();
			if (path.toUpperCase().endsWith(MSVMManager$Node.separator + g.getID().toUpperCase()))
			{
				ArrayList list = (ArrayList) resourcesByGroup.get(g.getID().toUpperCase());
				return list == null ? new ArrayList() : new ArrayList(list);
			}
		}
		return new ArrayList();
	}

	private native boolean loadCluster(MSClusterManager$MSCluster cluster, GeneralEvent gEvent);

	public native long openCluster(String machineName, GeneralEvent serviceModLog);

	public native void closeCluster(long hCluster);

	public native void loadClusterGroup(long hCluster, MSClusterManager$ClusterGroup cg);

	public native long createVMClusterGroup(long hCluster, String vmGroupName, String clusterNode, GeneralEvent serviceModLog);

	public native void closeClusterGroup(long hClusterGroup, GeneralEvent serviceModLog);

	public native void setClusterGroupNode(long hCluster, long hClusterGroup, String[] clusterNode, int clusterNodeLength);

	public native void loadClusterGroupResource(long hCluster, long hClusterGroup, MSClusterManager$ClusterGroupResource cgr);

	public native long createClusterGroupResource(long hCluster, long hClusterGroup, String resName, String resType, GeneralEvent serviceModLog);

	public native void closeClusterGroupResource(long hClusterGroupResource, GeneralEvent serviceModLog);

	public native void setClusterGroupResourceProperties(long hClusterGroupResource, byte[] privateProperties, byte[] commonProperties);

	public native void setClusterGroupResourceDependency(long hClusterGroupResource, long hResourceDependency, String depRes);

	public native void setClusterGroupProperties(long hClusterGroup, byte[] privateProperties, byte[] commonProperties);

	public native void addClusterGroupResourceNode(long hClusterGroupResource, long hNodeResource, String resNodeName);

	public native void removeClusterGroupResourceNode(long hClusterGroupResource, long hNodeResource, String resNodeName);

	public native void setClusterGroupResourceName(long hClusterGroupResource, String resName);

	public native void offlineClusterGroupResource(long hClusterGroupResource);

	public native void onlineClusterGroupResource(long hClusterGroupResource);

	public native long createClusterGroupResourceClusterDisk(long hClusterGroupResource, long hNodeResource, String resName, byte[] privateProperties, byte[] commonProperties);

	public native void changeClusterGroupOwner(long hClusterGroup, String clusterName, String newOwner);

	public native void destroyClusterGroup(long hCluster, MSClusterManager$ClusterGroup cg);
}
