package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

import com.ixdaria.cloudbacko.Disk;
import com.ixdaria.cloudbacko.SystemDevices;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The devices of this machine that a Linux bare-metal backup can take: its disks with their
 * partitions, and its LVM volume groups with their physical and logical volumes, read from sysfs
 * (the device-mapper devices' names "vg-lv" and their slaves).
 */
public class NixBareMetalSource
{
	private final Map<String, Disk> disks = new TreeMap<String, Disk>();

	/** Volume group -> its physical volumes (devices) and its logical volumes (names). */
	private final Map<String, List<String>> physicalVolumes = new TreeMap<String, List<String>>();

	private final Map<String, List<String>> logicalVolumes = new TreeMap<String, List<String>>();

	public static NixBareMetalSource scan()
	{
		File sysBlock = new File(NixBareMetalConfig.sysBlockDir);
		NixBareMetalSource source = new NixBareMetalSource();
		for (Disk disk : SystemDevices.scan(sysBlock, new File(NixBareMetalConfig.deviceDir)).values())
		{
			if (!disk.isLvm())
				source.disks.put(disk.getName(), disk);
			else
				source.readMapping(new File(sysBlock, disk.getName()));
		}
		return source;
	}

	/** Reads a device-mapper device: its name "vg-lv" ("--" stands for a "-" in a name) and its slaves. */
	private void readMapping(File dir)
	{
		try
		{
			String[] name = Files.readString(new File(dir, "dm/name").toPath()).trim().split("(?<!-)-(?!-)", 2);
			if (name.length < 2)
				return;
			String vg = name[0].replace("--", "-");
			logicalVolumes.computeIfAbsent(vg, k -> new ArrayList<String>()).add(name[1].replace("--", "-"));
			List<String> pvs = physicalVolumes.computeIfAbsent(vg, k -> new ArrayList<String>());
			String[] slaves = new File(dir, "slaves").list();
			for (String slave : slaves == null ? new String[0] : slaves)
			{
				if (!pvs.contains(slave))
					pvs.add(slave);
			}
		}
		catch (IOException e)
		{
			// not a mapping of a logical volume
		}
	}

	public Map<String, Disk> getDisks()
	{
		return disks;
	}

	public Map<String, List<String>> getPhysicalVolumes()
	{
		return physicalVolumes;
	}

	public Map<String, List<String>> getLogicalVolumes()
	{
		return logicalVolumes;
	}
}
