package com.ixdaria.obx.core.backup.file;

/**
 * A Windows volume shadow copy the destination tasks of a backup read their files from; maps a
 * path to its path in the snapshot.
 */
public interface ShadowCopy
{
	String getSnapshotPath(String path);

	void release();
}
