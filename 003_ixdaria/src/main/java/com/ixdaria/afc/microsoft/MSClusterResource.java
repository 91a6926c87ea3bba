package com.ixdaria.afc.microsoft;

/**
 * A source of Hyper-V failover cluster resources: whether the backup set is a cluster one, and
 * the cluster group of an id.
 */
public interface MSClusterResource
{
	boolean isClusterBackupSet();

	MSClusterManager$ClusterGroup getClusterGroup(String groupId);
}
