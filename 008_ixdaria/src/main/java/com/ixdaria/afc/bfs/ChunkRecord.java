/*
 * Holds the facts the chunk index gives about one chunk of a file; all twenty-one fields are
 * final, set once by the constructor and only returned by the getters. ChunkEntry and BlockInfo
 * pass their arguments through unchanged, and CloudBasic.readBlock fills one from a row of a chunk
 * query, so a record never changes after it is built.
 */
package com.ixdaria.afc.bfs;

import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants;
import com.ixdaria.afc.delta.DeltaConstants;

/**
 * A chunk of a file as the chunk index records it: the index and file it belongs to, its place in
 * its block (sequence, chunk number, offset, stored and original length), where the block lies
 * (destination, BAK file), how it is stored (crypto flags, block encryption, shared block, zero
 * chunk, dedupe), the raw data checksum and its restore drill state.
 */
public class ChunkRecord implements IRestoreDrillConstants
{
	private final String indexKey;
	private final long fileId;
	private final long chunkId;
	private final long backupJobId;
	private final int blockSeq;
	private final int chunkNo;
	/**
	 * Start of the chunk's stored bytes in its BAK file; offset plus length is its stored end,
	 * whose largest value CloudBasic takes as the BAK file's size.
	 */
	private final long offset;
	/**
	 * Stored bytes; zero stored bytes with a positive originalLength is how CloudBasic marks a
	 * zero chunk.
	 */
	private final int length;
	/**
	 * Decoded bytes the chunk gives the file; CloudBasic sums these over the earlier chunks to get
	 * fileOffset.
	 */
	private final int originalLength;
	private final boolean supportBlockEncrypt;
	private final boolean zeroChunk;
	/**
	 * Where the chunk's decoded bytes start in the file: original lengths 4096, 4096 and 1000 give
	 * 0, 4096 and 8192.
	 */
	private final long fileOffset;
	private final long crypto;
	/**
	 * Numeric destination ID, which CloudBasic derives from the text dest_id column.
	 */
	private final long destId;
	private final boolean sharedBlock;
	private final String bakFilePath;
	private final boolean supportDedupe;
	/**
	 * Null in records built by CloudBasic.readBlock.
	 */
	private final DeltaConstants.ChunkChecksum rawChecksum;
	/**
	 * CloudBasic maps stored codes outside the known values to UNKNOWN.
	 */
	private final Status restoreDrillStatus;
	private final StatusReason restoreDrillStatusReason;
	private final long restoreDrillJob;

	public ChunkRecord(String indexKey, long fileId, long chunkId, long backupJobId, int blockSeq, int chunkNo, long offset, int length, int originalLength, boolean supportBlockEncrypt, boolean zeroChunk, long fileOffset, long crypto, long destId, boolean sharedBlock, String bakFilePath, boolean supportDedupe, DeltaConstants.ChunkChecksum rawChecksum, Status restoreDrillStatus, StatusReason restoreDrillStatusReason, long restoreDrillJob)
	{
		this.indexKey = indexKey;
		this.fileId = fileId;
		this.chunkId = chunkId;
		this.backupJobId = backupJobId;
		this.blockSeq = blockSeq;
		this.chunkNo = chunkNo;
		this.offset = offset;
		this.length = length;
		this.originalLength = originalLength;
		this.supportBlockEncrypt = supportBlockEncrypt;
		this.zeroChunk = zeroChunk;
		this.fileOffset = fileOffset;
		this.crypto = crypto;
		this.destId = destId;
		this.sharedBlock = sharedBlock;
		this.bakFilePath = bakFilePath;
		this.supportDedupe = supportDedupe;
		this.rawChecksum = rawChecksum;
		this.restoreDrillStatus = restoreDrillStatus;
		this.restoreDrillStatusReason = restoreDrillStatusReason;
		this.restoreDrillJob = restoreDrillJob;
	}

	public String getIndexKey()
	{
		return indexKey;
	}

	public long getFileId()
	{
		return fileId;
	}

	public long getChunkId()
	{
		return chunkId;
	}

	public long getBackupJobId()
	{
		return backupJobId;
	}

	public int getBlockSeq()
	{
		return blockSeq;
	}

	public int getChunkNo()
	{
		return chunkNo;
	}

	public long getOffset()
	{
		return offset;
	}

	public int getLength()
	{
		return length;
	}

	public int getOriginalLength()
	{
		return originalLength;
	}

	public boolean isSupportBlockEncrypt()
	{
		return supportBlockEncrypt;
	}

	public boolean isZeroChunk()
	{
		return zeroChunk;
	}

	public long getFileOffset()
	{
		return fileOffset;
	}

	public long getCrypto()
	{
		return crypto;
	}

	public long getDestId()
	{
		return destId;
	}

	public boolean isSharedBlock()
	{
		return sharedBlock;
	}

	public String getBakFilePath()
	{
		return bakFilePath;
	}

	public boolean isSupportDedupe()
	{
		return supportDedupe;
	}

	public DeltaConstants.ChunkChecksum getRawChecksum()
	{
		return rawChecksum;
	}

	public Status getRestoreDrillStatus()
	{
		return restoreDrillStatus;
	}

	public StatusReason getRestoreDrillStatusReason()
	{
		return restoreDrillStatusReason;
	}

	public long getRestoreDrillJob()
	{
		return restoreDrillJob;
	}
}
