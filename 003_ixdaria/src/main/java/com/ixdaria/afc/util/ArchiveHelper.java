package com.ixdaria.afc.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Names the copies that a Lotus Domino backup spools for one backup time: a database is copied
 * beside itself as NAME.TIMESTAMP, and transaction logs go into a folder named TIMESTAMP.
 */
public class ArchiveHelper
{
	public String getArchiveFolder(long timestamp)
	{
		return String.valueOf(timestamp);
	}

	public String getArchivePath(String path, long timestamp)
	{
		return path + "." + timestamp;
	}

	/** The archive folders of timestamp anywhere under root. */
	public ArrayList listArchives(File root, long timestamp)
	{
		ArrayList found = new ArrayList();
		collect(root, getArchiveFolder(timestamp), found);
		return found;
	}

	private void collect(File dir, String name, ArrayList found)
	{
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null)
			return;
		for (int i = 0; i < children.length; i++)
		{
			if (!children[i].isDirectory())
				continue;
			if (name.equals(children[i].getName()))
				found.add(new ArchiveEntry(children[i]));
			else
				collect(children[i], name, found);
		}
	}

	/** Renames an archive folder to the folder of another timestamp beside it. */
	public void moveArchive(File dir, long timestamp) throws IOException
	{
		File target = new File(dir.getParentFile(), getArchiveFolder(timestamp));
		if (!dir.renameTo(target))
			throw new IOException("Cannot move " + dir + " to " + target);
	}
}
