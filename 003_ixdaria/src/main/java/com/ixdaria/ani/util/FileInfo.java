package com.ixdaria.ani.util;

/** What the continuous backup reads of a changed file; see NativeFile. */
public class FileInfo extends NativeFile
{
	public FileInfo(String path)
	{
		super(path);
	}

	private boolean recorded = false;
	private boolean recDir;
	private String recExtType;
	private long recSize;
	private long recLastModified;

	/** A file as an index record describes it (not as the disk has it now). */
	public FileInfo(String path, boolean isDir, String extType, long size, long lastModified)
	{
		super(path);
		recorded = true;
		recDir = isDir;
		recExtType = extType;
		recSize = size;
		recLastModified = lastModified;
	}

	public boolean isDir()
	{
		return recorded ? recDir : super.isDir();
	}

	public long getSize()
	{
		return recorded ? recSize : super.getSize();
	}

	public long getLastModified()
	{
		return recorded ? recLastModified : super.getLastModified();
	}

	/** The recorded type of the file, or null for a file read from disk. */
	public String getExtType()
	{
		return recExtType;
	}
}
