package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants;

/**
 * One chunk to read from a BAK file, as the index lists it: its id, its block (backup job and
 * sequence), where its stored bytes lie in the block (offset, length), how many bytes it restores
 * (original length), how it is stored (crypto flags) and its restore drill state.
 */
public class ReadRequest implements IRestoreDrillConstants
{
	private final long id;
	private final long backupJob;
	private final int blockSeq;
	private final long offset;
	private final int length;
	private final int originalLength;
	private final long crypto;
	private final boolean blockEncrypt;
	private final boolean sharedBlock;
	private final Status restoreDrillStatus;
	private final StatusReason restoreDrillStatusReason;
	private final long restoreDrillJob;

	public ReadRequest(long id, long backupJob, int blockSeq, long offset, int length, int originalLength, long crypto, boolean blockEncrypt, boolean sharedBlock, Status restoreDrillStatus, StatusReason restoreDrillStatusReason, long restoreDrillJob)
	{
		this.id = id;
		this.backupJob = backupJob;
		this.blockSeq = blockSeq;
		this.offset = offset;
		this.length = length;
		this.originalLength = originalLength;
		this.crypto = crypto;
		this.blockEncrypt = blockEncrypt;
		this.sharedBlock = sharedBlock;
		this.restoreDrillStatus = restoreDrillStatus;
		this.restoreDrillStatusReason = restoreDrillStatusReason;
		this.restoreDrillJob = restoreDrillJob;
	}

	/**
	 * The chunk's id, as {@link RestoreFileChunk#getChunkId()} gives it.
	 */
	public String getChunkId()
	{
		return String.valueOf(id);
	}

	public long getBackupJob()
	{
		return backupJob;
	}

	public int getBlockSeq()
	{
		return blockSeq;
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

	/**
	 * The bytes the chunk takes once read (its original length).
	 */
	public int getSize()
	{
		return originalLength;
	}

	public long getCrypto()
	{
		return crypto;
	}

	public boolean isBlockEncrypt()
	{
		return blockEncrypt;
	}

	public boolean isSharedBlock()
	{
		return sharedBlock;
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
