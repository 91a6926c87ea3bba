/*
 * Pairs a backup entry with a local file. Two pairs are equal when both parts match, and two null
 * parts count as a match.
 */
package com.ixdaria.obc;

import java.io.File;

public class FileMapping 
{

	//--- Private class variables ---------------------------------------------
	
	private BackupFile entry;
	private File file;
	
	//--- Public instance methods ---------------------------------------------
	
	public BackupFile getEntry() 
	{
		return entry;
	}
	
	public File getFile() 
	{
		return file;
	}
	
	public boolean equals(Object obj)
	{
		// The argument is cast before any check, so it must be a FileMapping.
		FileMapping mapping = (FileMapping)obj;
		return (getEntry() == null ? mapping.getEntry() == null : getEntry().equals(mapping.getEntry())) && 
			   (getFile() == null ? mapping.getFile() == null : getFile().equals(mapping.getFile()));
	}	
	
}
