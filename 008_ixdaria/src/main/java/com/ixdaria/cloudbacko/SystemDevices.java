package com.ixdaria.cloudbacko;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads (read-only) the disks of this machine as restore targets: disks and partitions with their
 * sizes from sysfs (/sys/block), volume labels from /dev/disk/by-label, the primary partition table
 * from each disk's first sector when readable. Loop, RAM, zram and optical devices and empty
 * devices are left out.
 */
public class SystemDevices
{
	public static Map<String, Disk> scan()
	{
		return scan(new File("/sys/block"), new File("/dev"));
	}

	public static Map<String, Disk> scan(File sysBlock, File devDir)
	{
		Map<String, String> labels = new TreeMap<>();
		File[] links = new File(devDir, "disk/by-label").listFiles();
		if (links != null)
		{
			for (File link : links)
			{
				try
				{
					labels.put(link.toPath().toRealPath().getFileName().toString(), link.getName().replace("\\x20", " "));
				}
				catch (IOException e)
				{
					// A dangling label link names no device
				}
			}
		}
		Map<String, Disk> disks = new TreeMap<>();
		File[] devices = sysBlock.listFiles();
		if (devices == null)
		{
			return disks;
		}
		for (File dir : devices)
		{
			String name = dir.getName();
			long sectors = readSectors(new File(dir, "size"));
			if (name.matches("(loop|ram|zram|sr|fd).*") || sectors <= 0L)
			{
				continue;
			}
			Disk disk = new Disk(name, sectors * 512L);
			disk.lvm = name.startsWith("dm-");
			disk.setPartitionTable(PartitionTable.load(disk, new File(devDir, name)));
			File[] parts = dir.listFiles(f -> new File(f, "partition").isFile());
			if (parts != null)
			{
				java.util.Arrays.sort(parts, (a, b) -> Long.compare(readSectors(new File(a, "partition")), readSectors(new File(b, "partition"))));
				for (File part : parts)
				{
					LogicalVolume volume = new LogicalVolume(part.getName(), disk, readSectors(new File(part, "size")) * 512L, labels.get(part.getName()));
					PartitionEntry entry = disk.getPartitionTable().getEntry(part.getName());
					volume.extended = entry != null && entry.getType().matches("5|f|85");
					disk.addPartition(volume);
				}
			}
			disks.put(disk.getName(), disk);
		}
		return disks;
	}

	private static long readSectors(File file)
	{
		try
		{
			return Long.parseLong(Files.readString(file.toPath()).trim());
		}
		catch (IOException | NumberFormatException e)
		{
			return 0L;
		}
	}
}
