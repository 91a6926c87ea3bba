package com.ixdaria.cloudbacko;

import java.util.ArrayList;
import java.util.List;

/** A whole disk, of the backed-up machine or of this one, with its partitions. */
public class Disk extends StorageItem
{
	private final List<Partition> partitions = new ArrayList<>();
	private PartitionTable partitionTable = new PartitionTable();
	boolean recoverySet;
	boolean lvm;

	public Disk(String dev, long size)
	{
		super(dev.startsWith("/dev/") ? dev : "/dev/" + dev);
		this.name = path.substring(("/dev/").length());
		this.size = size;
	}

	public List<Partition> getPartitions()
	{
		return partitions;
	}

	public void addPartition(Partition part)
	{
		partitions.add(part);
	}

	public PartitionTable getPartitionTable()
	{
		return partitionTable;
	}

	void setPartitionTable(PartitionTable table)
	{
		partitionTable = table;
	}

	@Override
	public String getType()
	{
		return partitionTable.getKind();
	}

	@Override
	public boolean isLvm()
	{
		return lvm;
	}

	public boolean isRecoverySet()
	{
		return recoverySet;
	}

	/** The name of the index-th partition on this disk: sda1, or nvme0n1p1 when the disk name ends in a digit. */
	public String partitionName(int index)
	{
		return name + (Character.isDigit(name.charAt(name.length() - 1)) ? "p" : "") + index;
	}
}
