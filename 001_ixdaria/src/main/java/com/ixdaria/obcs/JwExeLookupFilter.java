/*
 * Applies the same test as JwExeFilter, accepting names ending in JW.EXE in any case; it is used
 * for the jvm32/jre32 lookup.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.io.FilenameFilter;

class JwExeLookupFilter implements FilenameFilter
{

	private final AbstractBSetScheduler outer;

	JwExeLookupFilter(AbstractBSetScheduler outer)
	{
		this.outer = outer;
	}

	public boolean accept(File dir, String name)
	{
		return (name != null && name.toUpperCase().endsWith("JW.EXE")) ? true
			: false;
	}
}
