package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants;

/**
 * A chunk of a file to restore, as a read request carries it: which index and file it belongs
 * to, where it lies in its BAK file and in the restored file, how it is stored and its restore
 * drill state.
 */
public class RestoreFileChunk implements IRestoreDrillConstants
{
	private final String indexKey;
	private final long fileId;
	private final long chunkId;
	private final long backupJobId;
	private final int blockSeq;
	private final int chunkNo;
	private final long offset;
	private final int length;
	private final int originalLength;
	private final boolean supportsBlockEncrypt;
	private final boolean zeroChunk;
	private final long fileOffset;
	private final long crypto;
	private final long destId;
	private final boolean sharedBlock;
	private final String bakFilePath;
	private final Status restoreDrillStatus;
	private final StatusReason restoreDrillStatusReason;
	private final long restoreDrillJob;

	public RestoreFileChunk(String indexKey, long fileId, long chunkId, long backupJobId, int blockSeq, int chunkNo, long offset, int length, int originalLength, boolean supportsBlockEncrypt, boolean zeroChunk, long fileOffset, long crypto, long destId, boolean sharedBlock, String bakFilePath, Status restoreDrillStatus, StatusReason restoreDrillStatusReason, long restoreDrillJob)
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
		this.supportsBlockEncrypt = supportsBlockEncrypt;
		this.zeroChunk = zeroChunk;
		this.fileOffset = fileOffset;
		this.crypto = crypto;
		this.destId = destId;
		this.sharedBlock = sharedBlock;
		this.bakFilePath = bakFilePath;
		this.restoreDrillStatus = restoreDrillStatus;
		this.restoreDrillStatusReason = restoreDrillStatusReason;
		this.restoreDrillJob = restoreDrillJob;
	}

	/**
	 * The chunk's id in the index, as a read request of the chunk gives it.
	 */
	public String getChunkId()
	{
		return String.valueOf(chunkId);
	}

	public String getName()
	{
		return getChunkId();
	}

	public long getFileId()
	{
		return fileId;
	}

	/**
	 * The offset of the chunk's data in the restored file.
	 */
	public long getFileOffset()
	{
		return fileOffset;
	}

	/**
	 * The number of bytes the chunk restores.
	 */
	public int getLength()
	{
		return originalLength;
	}

	/**
	 * Whether the chunk lies in a BAK file of the chunk index (backup version 3), rather than in
	 * a version 2 full file.
	 */
	public boolean isV3()
	{
		return bakFilePath != null && !bakFilePath.isEmpty();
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

	public long getDestId()
	{
		return destId;
	}

	/** The position in the file of the chunk's first byte. */
	public long getPosition()
	{
		return fileOffset;
	}

	/** The stored (compressed, encrypted) length of the chunk's data. */
	public int getDataFlags()
	{
		return length;
	}

	/** A chunk with no stored data: zeros. */
	public boolean isZeroData()
	{
		return zeroChunk;
	}

	/** Whether the chunk is the whole data of a shared-block file. */
	public boolean isBlockChunk()
	{
		return sharedBlock;
	}

	public String getBakFileName()
	{
		return bakFilePath;
	}

	/** The read of this chunk from its BAK file. */
	public ReadRequest getBlockRef()
	{
		return new ReadRequest(chunkId, backupJobId, blockSeq, offset, length, originalLength, crypto, supportsBlockEncrypt, sharedBlock, restoreDrillStatus, restoreDrillStatusReason, restoreDrillJob);
	}
}
