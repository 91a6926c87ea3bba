/*
 * Holds a collection of files together with one long time value; both are fixed at construction
 * and returned as the same references.
 */
package com.ixdaria.obc;

import java.util.Collection;

public class FileTimeGroup
{
	private Collection files = null;
	private long time = 0L;
	
	public FileTimeGroup( Collection files, long time )
	{
		this.files = files;
		this.time = time;
	}
	
	public Collection getFiles()
	{
		return files;
	}
	
	public long getTime()
	{
		return time;
	}
}
