package com.ixdaria.afc.cloud;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public enum IConstant$FileSystemObjectType
{
	  DIRECTORY // keep this as the first element
	, FILE
	, UNKNOWN
	;

	/**
	 * @param i: must be the ordinal of the instance to be created.
	 * @return the instance as per the "ordinal" value passed in.
	 */
	public static IConstant$FileSystemObjectType getInstance(int i)
	{
		// Valid only for 0 to 2; other values throw ArrayIndexOutOfBoundsException. Reordering
		// breaks stored ordinals.
		return IConstant$FileSystemObjectType.values()[i];
	}

	public boolean isDir()
	{
		return DIRECTORY.ordinal() == this.ordinal();
	}

	public boolean isFile()
	{
		return FILE.ordinal() == this.ordinal();
	}

	public boolean isUnknown()
	{
		return UNKNOWN.ordinal() == this.ordinal();
	}
    
	/**
	 * Case-sensitive; null, "UNKNOWN" or any unmatched text all return UNKNOWN.
	 */
	public static IConstant$FileSystemObjectType parse(String sType)
	{
		if (DIRECTORY.name().equals(sType))
		{
			return DIRECTORY;
		}
		
		if (FILE.name().equals(sType))
		{
			return FILE;
		}
		
		return UNKNOWN;
	}
}
