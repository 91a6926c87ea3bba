package com.ixdaria.afc.microsoft;

import com.ixdaria.obc.RestoreFile;

import java.util.ArrayList;

/** A restore entry that is a resource of a failover cluster group (see MSClusterManager.isClusterResource). */
public class BackupFileClusterResource extends RestoreFile
{
	public BackupFileClusterResource(RestoreFile file)
	{
		super(file);
	}

	/**
	 * The names of the resources this one depends on, as the cluster item kept in the entry's
	 * permission field (encoded, as RestoreVmCmd reads it) gives them.
	 */
	public ArrayList getDependencies()
	{
		MSClusterManager$ClusterGroupResource resource = new MSClusterManager$ClusterGroupResource("");
		resource.parseBytes(com.ixdaria.ani.util.AniUtil.decode(getFilePermission()));
		return resource.getDependencies();
	}
}
