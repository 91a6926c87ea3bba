package com.ixdaria.cloudbacko;

import java.util.ArrayList;
import java.util.List;

/** A disk with its partitions as the planned layout will leave them (a copy that plans change, not the disk's own list). */
class DiskEntry
{
	private final Disk disk;
	private final List<Partition> partitions;

	DiskEntry(Disk disk, List<Partition> partitions)
	{
		this.disk = disk;
		this.partitions = new ArrayList<>(partitions);
	}

	Disk getDisk()
	{
		return disk;
	}

	List<Partition> getPartitions()
	{
		return partitions;
	}

	void addPartition(Partition part)
	{
		partitions.add(part);
	}
}
