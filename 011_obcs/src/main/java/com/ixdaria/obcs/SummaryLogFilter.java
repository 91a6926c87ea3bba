package com.ixdaria.obcs;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the report summary logs of an application home (APP_ROOT/log/Report/NAME.log) by name.
 */
public class SummaryLogFilter
{
	public List<String> listFiles(File logDir)
	{
		List<String> names = new LinkedList<String>();
		File[] files = SummaryLog.getLogFile(logDir, "").getParentFile().listFiles();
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
