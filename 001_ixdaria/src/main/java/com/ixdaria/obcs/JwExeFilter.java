/*
 * Accepts file names ending in JW.EXE in any letter case; null names are rejected.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.io.FilenameFilter;

class JwExeFilter implements FilenameFilter
{

	private final AbstractBSetScheduler outer;

	JwExeFilter(AbstractBSetScheduler outer)
	{
		this.outer = outer;
	}

	public boolean accept(File dir, String name)
	{
		return (name != null && name.toUpperCase().endsWith("JW.EXE")) ? true
			: false;
	}
}
