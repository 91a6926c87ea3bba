/*
 * Base class for inventory entries that stand for files rather than vSphere entities, so its
 * entity lookups and apply steps return fixed results. It persists the file type, description,
 * path and name after the superclass's fields. It also keeps a local path, copied flag and size
 * that are not persisted and are filled in through setLocalPath, setCopied, writeFile and
 * setFileSize. Subclasses supply the value object and override writeFile, isLocal and the size
 * hint.
 */
package com.ixdaria.obc;

import com.vmware.vim25.mo.ManagedEntity;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class InventoryItem extends InventoryObject
{
	private final static ObjectType OBJECT_TYPE = ObjectType.File;
	
	/**
	 * Display label; it is not serialized, so an item read from a stream keeps the empty default.
	 */
	protected String label = "";

	protected FileType fileType;
	
	protected String filePath = "";
	protected String fileName = "";
	protected String fileDescription = "";
	
	protected InventoryObject parentObject;

	// === non-persistent === //
	protected String fullPath = "";
	/**
	 * applyFilter keeps the item when this is set or when noSkipping is passed.
	 */
	protected boolean isCopied = false;
	/**
	 * Cached size that getSize reports for local items; setFileSize writes it.
	 */
	protected long fileSize = 0;
	@Override
	public ObjectType getType2()
	{
		return OBJECT_TYPE;
	}
	
	@Override
	public String getContainerPath()
	{
		return VSphereObjectKind.File.toString();
	}
	
	@Override
	public String getSearchPath()
	{ return "";}
	
	@Override
	public ManagedEntity getManagedObject()
	{ return null;}
	
	@Override
	public ManagedEntity getEntity2()
	{
		return getManagedObject();
	}
	
	@Override
	public ManagedEntity findEntity()
	{ return null;}
	
	@Override
	public boolean checkEntity(ManagedEntity entity)
	{ return false;}
	
	@Override
	public ArrayList getChildren(boolean noWarnings)
	{ return null;}
	
	InventoryItem(ConnectionContext context, short version, int tag, int checksum,
			String message, byte[] data)
    {
    	super(context, version, tag, checksum, message, data);
    }

	@Override
	public boolean isSupported()
	{ return false;}
	
	@Override
	public boolean isReady()
	{ return true;}

	@Override
	public boolean applyToEntity(ManagedEntity entity, boolean noWarning, boolean noTracing)
	{
		return true;
	}
	
	@Override
	public boolean isEnabled()
	{ return false;}
	
	@Override
	public void serialize(DataOutput dataOutput)
	{
		// The field order here must match deserialize: superclass fields, file type, description,
		// path, then name.
		super.serialize(dataOutput);
		writeEnum(dataOutput, fileType);
		writeString(dataOutput, fileDescription);
	
		writeString(dataOutput, filePath);
		writeString(dataOutput, fileName);
	}
	
	@Override
	public void deserialize(DataInput dataInput)
    {
    	super.deserialize(dataInput);
    	// The enum is stored as a number and mapped back with FileType.fromOrdinal.
    	fileType = FileType.fromOrdinal(readEnumCount(dataInput));
    	fileDescription = readString(dataInput, null);
    
    	filePath = readString(dataInput, null);
    	fileName = readString(dataInput, null);
    }
	
	@Override
	public boolean equals(Object object)
	{
		if (object == null) return false;
		if (!(object instanceof InventoryItem)) return false;
		InventoryItem file = (InventoryItem) object;
		// Two items are equal when their checksums match, whatever their paths or types.
		return this.checksum == file.checksum;
	}

	@Override
	public boolean isSelectable()
	{ return false;}
	
	public Object getValueObject()
	{ return null;}

	// === application ===
	public FileType getFileType()
	{
		return fileType;
	}
	
	public String getLabel2()
	{
		return label;
	}
	
	public String getFileDescription()
	{
		return fileDescription;
	}
	public String getFullFilePath()
	{ 
		// Joins path and name with the platform separator: on Unix, "/backup/vm1" and "disk.vmdk"
		// give "/backup/vm1/disk.vmdk"; an empty name gives the path alone.
		String path = this.filePath;
		if (fileName.length() > 0)
		{
			path += File.separator + fileName;
		}	
		return path;
	}
	public String getFilePath()
	{
		return filePath;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	// === non-persistent ==//	
	public String getLocalPath()
	{
		return fullPath;
	}
	
	public void setLocalPath(String folder, String fileName)
	{		
		// For example, folder "/restore" and name "a.vmx" give "/restore/a.vmx"; a null or empty
		// name uses getLabel3() after the separator instead.
		fullPath = folder + File.separator;
		if (fileName != null && !"".equals(fileName))
		{
			fullPath += fileName;
		}
		else
		{
			fullPath += this.getLabel3();
		}
	}
	
	public void setCopied(boolean copied)
	{
		this.isCopied = copied;
	}
	
	public void setFileSize(long value)
	{
		fileSize = value;
	}
	
	public void setFileSizeHint(long value) 
	{
		// to be in derived classes;
	}
	
	public long getSize()
	{
		// Local items report the cached size; others ask the context's host for the size of the
		// file at getLocalPath().
		if (isLocal())
		{
			return fileSize;
		}
		return getRemoteSize();
	}
	
	public long getLocalSize()
	{
		// Unlike getSize, this measures the file now on disk; File.length gives 0 when the file is
		// missing.
		if (isLocal())
		{
			File localFile = new File(this.getLocalPath());
			return localFile.length();
		}
		return getRemoteSizeOnDisk();
	}
	
	public long getRemoteSize()
	{
		return getContext().getHost().getFileSize(this.getLocalPath());
	}
	
	public long getRemoteSizeOnDisk()
	{
		return getContext().getHost().getFileSizeOnDisk(this.getLocalPath());
	}
	
	@Override
	protected String computeEntityKey()
	{
		// Keys nest under the parent's key: parent key "vm1" and name "disk.vmdk" give
		// "vm1/disk.vmdk", and without a parent the name is used alone.
		String entityKey = getName2();
		if (parentObject != null)
		{
			entityKey = parentObject.getEntityKey() + "/" + entityKey;
		}
		return entityKey;
	}
	
	@Override
	public boolean applyFilter(boolean noSkipping)
	{ return isCopied || noSkipping;}
	
	@Override
	public String getParentLink()
	{
		return getParentAddress();
	}
	
	@Override
	public String getAddressIfChanged()
	{ return null;}
	
	public boolean isLocal()
	{
		return true;
	}
	
	/**
	 * Base items have nothing to write and report success.
	 */
	public boolean writeFile() throws IOException
	{
		return true;
	}

	/**
	 * Configured once it holds the path of its file, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return filePath != null && filePath.length() > 0;
	}
}
