/*
 * Represents a host profile as a file in the inventory tree. create checks its arguments and
 * builds the item around a HostProfileEntry, and writeFile later stores the profile's exported
 * configuration as text at the local path set with setLocalPath.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class HostProfileFile extends InventoryItem
{
	private final static ObjectType OBJECT_TYPE = ObjectType.FileHostProfile;
	
	private HostProfileEntry profileEntry;
		
	HostProfileFile(ConnectionContext context, short version, int tag, int checksum,
			String message, byte[] data)
	{
		super(context, version, tag, checksum, message, data);
	}
	
	private HostProfileFile(ConnectionContext context, HostProfileEntry profileEntry, ListPair executionContext,
			String file, String path, InventoryObject parentObject)
	{
		// Starts from the empty state the stream constructor sets up, then fills the fields from
		// the profile entry.
		this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);

		this.profileEntry = profileEntry;
		this.fileType = FileType.HostProfile;
		this.label = this.profileEntry.getFilePath();
		this.fileDescription = "";
		
		// filePath takes the file argument and fileName takes the path argument.
		this.filePath = file;
		this.fileName = path;
		this.parentObject = parentObject;
		
		setEntityPath(label);
		// Without an execution context, a new one is created and named after the profile's file
		// name.
		if (executionContext == null)
		{
			executionContext = ListPair.create();
			executionContext.setName(this.profileEntry.getFileName());
		}
		init(executionContext);
	}
	
	static public HostProfileFile create(ConnectionContext context, HostProfileEntry profileEntry, ListPair executionContext,
			String file, String path, InventoryObject parentObject)
	{
		// Returns null rather than throwing when any required argument is null; parentObject and
		// executionContext may be null.
		if (context == null) return null;
		if (profileEntry == null) return null;
		if (file == null) return null;
		if (path == null) return null;
				
		return new HostProfileFile(context, profileEntry, executionContext, file, path, parentObject);
	}

	@Override
	public ObjectType getType2()
	{
		return OBJECT_TYPE;
	}
	
	@Override
	public Object getValueObject()
	{
		String profileStr = profileEntry.getExportedConfig();
		if (profileStr == null) profileStr = "";
		// An empty export also clears the inherited saved flag.
		if ("".equals(profileStr)) saved = false;
			
		return profileStr;
	}
	
	@Override
	public boolean writeFile() throws IOException
	{
		File file = new File(this.fullPath);

		if (file.exists())
		{
			// Runs before the checks below, so the old file is deleted even when writeFile returns
			// false.
			file.delete();
		}
		File parentDir = new File(com.ixdaria.afc.util.PathUtil.getParentPath(this.fullPath));

		if (!parentDir.exists())
		{
			parentDir.mkdirs();
		}
		
		if(profileEntry.getReferenceHost() == null) return false;
		
		String profileStr = profileEntry.getExportedConfig();
		if (profileStr == null || profileStr.length() == 0) return false;
				
		PrintWriter out = new PrintWriter(new FileWriter(this.fullPath));
		out.print(profileStr);
		out.close();
		// Taken after close, so the size is that of the text actually written.
		this.setFileSize(file.length());
		
		return true;
	}

}
