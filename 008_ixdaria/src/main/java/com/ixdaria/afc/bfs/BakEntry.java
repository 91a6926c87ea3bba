package com.ixdaria.afc.bfs;

import com.ixdaria.afc.delta.DeltaChunk;
import com.ixdaria.afc.delta.DeltaConstants;

/**
 * One stored chunk of a BAK file: the chunk's stored range in the BAK file and its size once
 * decoded (the bytes it gives to the files that refer to it).
 */
public class BakEntry extends DeltaChunk implements BackupDataSource
{
	private final String name;

	public BakEntry(String name, long chunkID, long chunkOffset, int chunkSize, int fileSize, long cryptoSeed, DeltaConstants.ChunkChecksum checksum)
	{
		super(chunkID, chunkOffset, chunkSize, fileSize, cryptoSeed, checksum, false);
		this.name = name;
	}

	/** The path of the BAK file. */
	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return name;
	}

	public int getWrittenSize()
	{
		return getFileSize();
	}

	public int getReadSize()
	{
		return getChunkSize();
	}

	public long getChunkID()
	{
		return getId();
	}

	public long getChunkOffset()
	{
		return getOffset();
	}

	public int getChunkSize()
	{
		return getLength();
	}

	public int getFileSize()
	{
		return getDataLength();
	}
}
