package com.ixdaria.afc.util;

import java.io.File;

/**
 * Removes the temporary files of backup jobs from a temporary (spool) folder.
 */
public class TempFolderHandler
{
	/**
	 * Removes the files last changed before the given time (those of earlier jobs), and the
	 * folders left empty; with recursive, also inside sub-folders.
	 */
	public void cleanup(File dir, long before, boolean recursive)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			if (f.isDirectory())
			{
				if (recursive)
				{
					cleanup(f, before, true);
					String[] left = f.list();
					if (left != null && left.length == 0)
					{
						f.delete();
					}
				}
			}
			else if (f.lastModified() < before)
			{
				f.delete();
			}
		}
	}

	/**
	 * Deletes the folder of the temporary files of the job of the given time with all it holds
	 * (sub-folders only with recursive).
	 */
	public void delete(File dir, boolean recursive, long jobTime)
	{
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory())
				{
					if (recursive)
					{
						delete(f, true, jobTime);
					}
				}
				else
				{
					f.delete();
				}
			}
		}
		dir.delete();
	}
}
