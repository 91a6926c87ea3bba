/*
 * Describes one Oracle backup item by a name, a parent path and a leaf name, and joins the two
 * paths under an optional base directory.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.StringUtil;

import java.io.File;

public class OracleBackupItem
{
	private String name = "";
	private String parentPath = "";
    private String leafName = "";

    protected OracleBackupItem( String name, String parentPath, String displayPath )
	{
		this.name = name;
		// Separators are trimmed from the ends of the parent so getFullPath can put a single
		// separator between parent and leaf.
		if(parentPath != null)
		{
			if(parentPath.startsWith(File.separator))
			{
				parentPath = StringUtil.trimLeading(parentPath, File.separator);
			}
			if(parentPath.endsWith(File.separator))
			{
				parentPath = StringUtil.trimTrailing(parentPath, File.separator);
			}
		}
		this.parentPath = parentPath;
        this.leafName = displayPath;
	}
	
	public String getName()
	{
		return name;
	}

	public String getLeafName()
	{
		return leafName;
	}
	
	/**
	 * On Unix, base "/backup/", parent "db1" and leaf "users" give "/backup/db1/users". A null or
	 * empty base or parent is left out, and a trailing separator on the result is trimmed.
	 */
	public String getFullPath( String baseDir )
	{
		String path = getLeafName();
		
		if( parentPath != null && !"".equals( parentPath ) )
			path = parentPath + File.separator + path;
		
		if( baseDir != null && !"".equals( baseDir ) )
		{
			if( ( baseDir ).endsWith( File.separator ) )
				path = baseDir + path;
		    else
				path = baseDir + File.separator + path;
		}
		
		return StringUtil.trimTrailing( path, File.separator );
	} 
	
	public String getDefaultPath()
	{
		return getFullPath( null );
	}	
}
