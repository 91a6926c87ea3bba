/*
 * Lists the names, without the .log ending, of the regular files ending in .log in the
 * log/IntegrityCheck folder under a directory.
 */
package com.ixdaria.obx.util.integritycheck;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the IntegrityCheck logs of an application home by name.
 */
public class IntegrityCheckLogFilter
{
	public List<String> listFiles(File logDir)
	{
		List<String> names = new LinkedList<String>();
		// An absent folder or a failed listing yields null here, so the result is an empty list.
		File[] files = IntegrityCheckLog.getLogFile(logDir, "").getParentFile().listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				// The 4 removed is the length of ".log". For example, daily.log gives daily.
				if (f.isFile() && f.getName().endsWith(".log"))
					names.add(f.getName().substring(0, f.getName().length() - 4));
			}
		}
		return names;
	}
}
