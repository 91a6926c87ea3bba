package com.ixdaria.obx.core.restore.file.cdc.cache;

import java.io.File;

/** When the BAK-file cache must free space, and whether it may cache one more file. */
public interface EvictionPolicy
{
	boolean isEnabled();

	boolean isOverLimit(File cacheDir, long usedSize);

	boolean canAllocate(File cacheDir, long usedSize, boolean persist);
}
