/*
 * File filter keyed by its construction time in milliseconds. It matches files and directories in
 * START_WITH mode, starts with an empty pattern list, and isOnlyFiles always reports false.
 */
package com.ixdaria.obc;

import java.util.ArrayList;

public class TimestampFilter extends FileFilter2
{

	public TimestampFilter(String name, String topDir, boolean skipParentScan)
	{
		super(Long.toString(System.currentTimeMillis()), name, topDir, "START_WITH", false, false, true,
			true, new ArrayList(), skipParentScan);
	}

	public boolean isOnlyFiles()
	{
		return false;
	}
}
