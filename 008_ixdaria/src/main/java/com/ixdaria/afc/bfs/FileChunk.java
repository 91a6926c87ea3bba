package com.ixdaria.afc.bfs;

/**
 * One chunk of a file: where it goes in the file and the BAK entry that holds its data. As a file
 * entry it names the file, and its checksum is that of the chunk's data.
 */
public class FileChunk extends BaseFile
{
	private final long offset;
	private final BakEntry bakEntry;

	public FileChunk(long fileID, String fullPath, long offset, BakEntry bakEntry, String checksum)
	{
		this.offset = offset;
		this.bakEntry = bakEntry;
		setFullPath(fullPath);
		setIndexEntry("", fileID, false, false);
		setDataLocation("", bakEntry.getName(), 0, 0, true, 3, checksum);
	}

	/** The offset of the chunk in the file. */
	public long getOffset()
	{
		return offset;
	}

	public BakEntry getBakEntry()
	{
		return bakEntry;
	}

	@Override
	public String toString()
	{
		return "[FileChunk] fid=" + getFileID() + ", offset=" + offset + ", entry=" + bakEntry;
	}
}
