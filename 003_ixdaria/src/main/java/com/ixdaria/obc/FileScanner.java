package com.ixdaria.obc;

import com.ixdaria.afc.util.ScannedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/** Lists the files and folders under a folder, for the listers of spooled backup files. */
public class FileScanner
{
	/** Every file and folder below the folder, parents before their children. */
	public Collection scan(File folder, long timeLimit)
	{
		ArrayList list = new ArrayList();
		add(folder, list);
		return list;
	}

	private void add(File folder, ArrayList list)
	{
		File[] children = folder.listFiles();
		if (children == null)
			return;
		java.util.Arrays.sort(children);
		for (File child : children)
		{
			list.add(new ScannedFile(child));
			if (child.isDirectory())
				add(child, list);
		}
	}

	/** Whether the file was written at or after the time limit (a limit of 0 or less takes every file). */
	public boolean isWithinTimeLimit(String path, long timeLimit)
	{
		return timeLimit <= 0 || new File(path).lastModified() >= timeLimit;
	}

	/** The entry a stored file path stands for. */
	public File toEntry(String path)
	{
		return new File(path);
	}
}
