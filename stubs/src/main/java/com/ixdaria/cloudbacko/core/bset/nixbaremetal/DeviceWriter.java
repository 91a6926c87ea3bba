/*
 * Stand-in for the raw block-device writes of the Linux bare-metal restore (partitioning a disk,
 * writing a partition image, rebooting the host). It touches no device: each device is a file of
 * the same name in the folder of the system property "baremetal.devices" (default
 * <java.io.tmpdir>/baremetal-devices). A disk's layout goes to "<disk>.layout" (one "name size"
 * line per partition), an image is copied into the partition's file, a reboot leaves "reboot".
 */
package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class DeviceWriter
{
	public static File getRoot()
	{
		File root = new File(System.getProperty("baremetal.devices", new File(System.getProperty("java.io.tmpdir"), "baremetal-devices").getPath()));
		root.mkdirs();
		return root;
	}

	/** Lays the disk out anew with the partitions (name to size in bytes), each an empty file. */
	public static void writeLayout(String disk, Map<String, Long> partitions) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Long> part : partitions.entrySet())
		{
			sb.append(part.getKey()).append(' ').append(part.getValue()).append('\n');
			try (RandomAccessFile f = new RandomAccessFile(new File(getRoot(), part.getKey()), "rw"))
			{
				f.setLength(0L);
			}
		}
		Files.writeString(new File(getRoot(), disk + ".layout").toPath(), sb.toString());
	}

	public static void writeImage(File image, String device) throws IOException
	{
		Files.copy(image.toPath(), new File(getRoot(), device).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void reboot() throws IOException
	{
		Files.writeString(new File(getRoot(), "reboot").toPath(), "reboot requested\n");
	}
}
