/*
 * Base tree node holding a type, id, name and a backslash-separated selection path rooted at
 * "Microsoft Windows Virtualization". The four-argument constructor stores the fields and then
 * builds the path through an overridable method, so subclasses can change how paths are formed.
 * toString gives the name.
 */
package com.ixdaria.afc.microsoft;

public class MSVMManager$Node
{
	protected String type;
	protected String name;
	protected String id;
	protected String selectionPath;

	/**
	 * Shared by buildSelectionPath here and by MSVMManager.getUploadType, which splits paths on
	 * it.
	 */
	public static String separator = "\\";

	public MSVMManager$Node()
	{
	}

	public MSVMManager$Node(String parentPath, String type, String id, String name)
	{
		this.name = name;
		this.id = id;
		this.type = type;
		// Must follow the field assignments, because the path ends with id (or name in
		// subclasses).
		buildSelectionPath(parentPath);
	}

	public String getID()
	{
		return this.id;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getSelectionPath()
	{
		return selectionPath;
	}

	/**
	 * Example: parent "SRV" and id "abc" give "Microsoft Windows Virtualization\SRV\abc"; a parent
	 * already starting with the root gives parent\abc; a null or blank parent gives the root
	 * alone, without the id.
	 */
	protected void buildSelectionPath(String sParentPath)
	{
		if ( sParentPath != null && !"".equals(sParentPath.trim()) )
		{
			if (sParentPath.startsWith("Microsoft Windows Virtualization"))
			{
				selectionPath = sParentPath + separator + id;
			}
			else
			{
				selectionPath = "Microsoft Windows Virtualization" + separator + sParentPath + separator + id;
			}
		}
		else
		{
			selectionPath = "Microsoft Windows Virtualization";
		}
	}

	public String toString()
	{
		return name;
	}
}
