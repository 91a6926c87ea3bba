/*
 * Represents one file of a virtual machine in the inventory, typed by its extension as floppy,
 * hard disk or configuration file. An item made as a local copy is written under its local path by
 * writeFile, either copied in full from the host or, in copy mode, created as an empty
 * placeholder. An item that is not local keeps pointing at the VM file's own path, and writeFile
 * leaves it alone.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;

public class VmDiskFile extends InventoryItem
{
	private final static ObjectType OBJECT_TYPE = ObjectType.FileVm;
	
	private FileEntry vmFile;
	
	/**
	 * isLocalCopy is fixed at create; isCopyMode must be set through setCopyMode before writeFile.
	 */
	private boolean isLocalCopy = false;
	private boolean isCopyMode = false;

	VmDiskFile(ConnectionContext context, short version, int tag, int checksum,
			String message, byte[] data)
    {
    	super(context, version, tag, checksum, message, data);
    }
	
	private VmDiskFile(ConnectionContext context, FileEntry vmFile, ListPair executionContext,
			String file, String path, InventoryObject parentObject, boolean localCopy)
	{
		this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);
		
		this.vmFile = vmFile;
		this.fileType = detectFileType(this.vmFile.getFileName());
		this.label = this.vmFile.getLabel();
		
		String vmFilePath = this.vmFile.getFullPath();
		String fileName = com.ixdaria.afc.util.PathUtil.getFileName(vmFilePath);
		
		// The description is the parent path of the VM file, with the file name appended when it
		// does not already end with that name.
		this.fileDescription = com.ixdaria.afc.util.PathUtil.getParentPath(vmFilePath);
		if(!fileDescription.endsWith(fileName))
		{
			this.fileDescription += fileName;		
		}
		
		this.filePath = file;
		this.fileName = path;

		this.parentObject = parentObject;
		this.isLocalCopy = localCopy;
		
		setEntityPath(this.vmFile.getFileName());
		init(executionContext);
	}
	
	static public VmDiskFile create(ConnectionContext context, FileEntry vmFile, ListPair executionContext,
			String file, String path, InventoryObject parentObject, boolean isLocal)
	{
		if (context == null) return null;
		if (vmFile == null) return null;
		if (file == null) return null;
		if (path == null) return null;
				
		return new VmDiskFile(context, vmFile, executionContext, file, path, parentObject, isLocal);
	}

	@Override
	public ObjectType getType2()
	{
		return OBJECT_TYPE;
	}
	
	@Override
	public Object getValueObject()
	{	
		return vmFile;
	}
	
	@Override
	public String getLocalPath()
	{
		// A non-local item reports the VM file's own path, so inherited size queries reach the
		// host with that path.
		return isLocalCopy? super.getLocalPath(): vmFile.getLocalPath();
	}
	
	@Override
	public boolean isLocal()
	{
		return isLocalCopy;
	}
	
	@Override
	public void setFileSizeHint(long fileSize) 
	{
		// Ignored outside copy mode.
		if(isCopyMode)
		{
			setFileSize(fileSize);
		}
	}
	
	@Override
	public boolean writeFile() throws IOException
	{
		if(!isLocal())
		{
			return true;
		}
		
		File file = new File(this.fullPath);

		if (file.exists())
		{
			file.delete();
		}
		File parentDir = new File(com.ixdaria.afc.util.PathUtil.getParentPath(this.fullPath));

		if (!parentDir.exists())
		{
			parentDir.mkdirs();
		}
		
		VMHostVCenter host = getContext().getHost();
		if(isCopyMode)
		{
			// only an empty placeholder file is created in copy mode
			file.createNewFile();
		}
		else
		{
			String srcPath = this.vmFile.getLocalPath();
			host.copyFile(srcPath, this.fullPath);
		}
		// In both modes the size is that of the source file on the host, so a placeholder still
		// reports the size of the file it stands for.
		this.setFileSize(host.getFileSize(this.vmFile.getLocalPath()));
		
		return true;
	}
	
	public void setCopyMode(boolean copyMode)
	{
		this.isCopyMode = copyMode;
	}
	
	private FileType detectFileType(String fileName)
	{
		// Matching is case-sensitive: "disk.vmdk" is a hard disk, but "disk.VMDK" counts as a
		// configuration file.
		if(fileName.endsWith(".flp"))
		{
			return FileType.VmFloppyFile;
		}
		if(fileName.endsWith(".vmdk"))
		{
			return FileType.VmHardDiskFile;
		}
		return FileType.VmConfigFile;
	}

}
