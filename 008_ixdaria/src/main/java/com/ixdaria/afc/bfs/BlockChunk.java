package com.ixdaria.afc.bfs;

/** One chunk of a file as its block restore sees it: the file it belongs to and the block that stores it. */
public class BlockChunk
{
	private final long fileID;
	private final long blockID;
	private final String path;
	private final boolean sharedBlock;

	public BlockChunk(long fileID, long blockID, String path, boolean sharedBlock)
	{
		this.fileID = fileID;
		this.blockID = blockID;
		this.path = path;
		this.sharedBlock = sharedBlock;
	}

	public long getFileID()
	{
		return fileID;
	}

	public long getBlockID()
	{
		return blockID;
	}

	public String getPath()
	{
		return path;
	}

	public boolean isSharedBlock()
	{
		return sharedBlock;
	}

	@Override
	public String toString()
	{
		return "[BlockChunk] fid=" + fileID + ", block=" + blockID + ", " + path;
	}
}
