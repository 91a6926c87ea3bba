package com.ixdaria.obc;

/**
 * A file of a virtual machine: its datastore path ("[ds] vm/vm.vmdk"), the path it is listed
 * under in the backup (the VM folder name and the file name), its kind as the host reports it
 * ("config", "diskDescriptor", "log", ...) and a label (the disk's device label, if any).
 * Entries sort by datastore path.
 */
public class FileEntry implements Comparable
{
	private final String fileName;
	private final String path;
	private final String fileType;
	private final String label;

	public FileEntry(String fileName, String path, String fileType, String label)
	{
		this.fileName = fileName;
		this.path = path;
		this.fileType = fileType;
		this.label = label;
	}

	/** The datastore path. */
	public String getFileName()
	{
		return fileName;
	}

	/** The reference of the file on its host: its datastore path. */
	public String getRefId()
	{
		return fileName;
	}

	public String getFullPath()
	{
		return fileName;
	}

	public String getLocalPath()
	{
		return fileName;
	}

	/** The path under the VM folder in the backup. */
	public String getPath()
	{
		return path;
	}

	/** The file's own name, without its folders. */
	public String getBaseName()
	{
		int pos = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(']'));
		return (pos >= 0 ? fileName.substring(pos + 1) : fileName).trim();
	}

	public String getName()
	{
		return getBaseName();
	}

	public String getFileType()
	{
		return fileType;
	}

	public String getLabel()
	{
		return label;
	}

	public int compareTo(Object o)
	{
		return fileName.compareTo(((FileEntry) o).fileName);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof FileEntry && fileName.equals(((FileEntry) o).fileName);
	}

	@Override
	public int hashCode()
	{
		return fileName.hashCode();
	}

	@Override
	public String toString()
	{
		return fileName;
	}
}
