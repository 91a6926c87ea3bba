package com.ixdaria.cloudbacko;

import java.util.List;

/**
 * The sizes of the partitions to lay out on a disk, and the space left after them. With align, the
 * first partition starts at 1 MiB, 1 MiB stays free at the end and sizes round up to whole MiB.
 */
public class FreeSpaceTracker
{
	static final long MIB = 1024L * 1024L;

	private final List<Long> sizes;
	private final boolean align;
	private final Disk disk;

	FreeSpaceTracker(List<Long> sizes, boolean align, Disk disk)
	{
		this.sizes = sizes;
		this.align = align;
		this.disk = disk;
	}

	List<Long> getSizes()
	{
		return sizes;
	}

	long round(long size)
	{
		return align ? (size + MIB - 1) / MIB * MIB : size;
	}

	/** The bytes of the disk left after the partitions, whole MiB when aligned. */
	long getFreeSize()
	{
		long used = align ? 2 * MIB : 0L;
		for (Long size : sizes)
		{
			used += round(size);
		}
		long free = disk.getSize() - used;
		return free <= 0L ? 0L : (align ? free / MIB * MIB : free);
	}
}
