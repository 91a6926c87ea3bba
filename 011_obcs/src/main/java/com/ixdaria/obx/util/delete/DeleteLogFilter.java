/*
 * Lists the names, without the .log ending, of the regular files ending in .log in the log/Delete
 * folder under a directory.
 */
package com.ixdaria.obx.util.delete;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the Delete logs of an application home by name.
 */
public class DeleteLogFilter
{
	public List<String> listFiles(File logDir)
	{
		List<String> names = new LinkedList<String>();
		// A log path with an empty name is built only to take its parent, the log/Delete folder.
		// An absent folder makes listFiles return null, and the result is an empty list.
		File[] files = DeleteLog.getLogFile(logDir, "").getParentFile().listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isFile() && f.getName().endsWith(".log"))
					names.add(f.getName().substring(0, f.getName().length() - 4));
			}
		}
		return names;
	}
}
