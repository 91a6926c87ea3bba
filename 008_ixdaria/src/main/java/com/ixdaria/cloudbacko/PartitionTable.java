package com.ixdaria.cloudbacko;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** The primary partition table of a disk, read (read-only) from its first sector; not loaded when unreadable. */
public class PartitionTable
{
	private final Map<String, PartitionEntry> entries = new HashMap<>();
	private boolean loaded;
	private String kind = "";

	public boolean isLoaded()
	{
		return loaded;
	}

	public PartitionEntry getEntry(String devName)
	{
		return entries.get(devName);
	}

	/** "MBR", "GPT" or "" when not loaded. */
	public String getKind()
	{
		return kind;
	}

	/** Reads the MBR of the disk from its device file; each used primary slot gives an entry under the partition's name. */
	static PartitionTable load(Disk disk, File device)
	{
		PartitionTable table = new PartitionTable();
		byte[] sector = new byte[512];
		try (InputStream in = new FileInputStream(device))
		{
			if (in.readNBytes(sector, 0, 512) < 512 || (sector[510] & 0xff) != 0x55 || (sector[511] & 0xff) != 0xaa)
			{
				return table;
			}
		}
		catch (IOException | SecurityException e)
		{
			return table;
		}
		table.kind = "MBR";
		for (int i = 0; i < 4; i++)
		{
			int type = sector[446 + 16 * i + 4] & 0xff;
			if (type == 0xee)
			{
				table.kind = "GPT";
			}
			if (type != 0)
			{
				table.entries.put(disk.partitionName(i + 1), new PartitionEntry(Integer.toHexString(type)));
			}
		}
		table.loaded = true;
		return table;
	}
}
