/*
 * Serializable holder of one chunk's location, encoding flags and restore drill state, filled
 * either from a ChunkRecord or argument by argument and turned into a RestoreFileChunk for the
 * restore sources. Fields are set only in the constructor and never changed afterwards. A few have
 * getters; the rest reach callers only through toFileChunk() or toString().
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.ChunkRecord;
import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants;
import com.ixdaria.afc.delta.DeltaConstants;

import java.io.Serializable;

public class RestoreFileChunkInfo
	implements IRestoreDrillConstants, Serializable
{
	/**
	 * Index key of the chunk record; read only by toString() and toFileChunk().
	 */
	private String indexKey;

	private long fileId;
	private long chunkId;
	private long backupJobId;
	private int blockSeq;
	private int chunkNo;
	private long offset;
	private int length;
	private int originalLength;

	private boolean supportsBlockEncrypt;
	private boolean zeroChunk;
	private long fileOffset;

	private long crypto;
	private long destId;
	private boolean sharedBlock;
	private String bakFilePath;
	private boolean supportsDedupe;
	/**
	 * Raw data checksum of the chunk; returned by getRawChecksum() but not passed on by
	 * toFileChunk().
	 */
	private DeltaConstants.ChunkChecksum rawChecksum;

	/**
	 * Restore drill status, reason and job for this chunk; toFileChunk() passes them on unchanged.
	 */
	private Status restoreDrillStatus;
	private StatusReason restoreDrillStatusReason;
	private long restoreDrillJob;

	/**
	 * Copies each record value into the matching field; the record's backup job id becomes
	 * backupJobId.
	 */
	public RestoreFileChunkInfo(ChunkRecord record)
	{
		this(record.getIndexKey(), record.getFileId(), record.getChunkId(), record.getBackupJobId(),
				record.getBlockSeq(), record.getChunkNo(), record.getOffset(), record.getLength(),
				record.getOriginalLength(), record.isSupportBlockEncrypt(), record.isZeroChunk(),
				record.getFileOffset(), record.getCrypto(), record.getDestId(), record.isSharedBlock(),
				record.getBakFilePath(), record.isSupportDedupe(), record.getRawChecksum(),
				record.getRestoreDrillStatus(), record.getRestoreDrillStatusReason(), record.getRestoreDrillJob());
	}

	/**
	 * Stores each argument without checks, so a null index key, path, checksum or drill status
	 * stays null.
	 */
	public RestoreFileChunkInfo(String sIndexKey,
			long lFileId,
			long lChunkId,
			long lBackupByJob,
			int iBlockSeq,
			int iChunkNo,
			long lOffset,
			int iLength,
			int iOriginalLength,
			boolean bIsSupportBlockEncrypt,
			boolean bIsZeroChunk,
			long lFileOffset,
			long lCrypto,
			long lDestId,
			boolean bIsSharedBlock,
			String sBakFilePath,
			boolean bIsSupportDedupe,
			DeltaConstants.ChunkChecksum rawChecksum,
			Status restoreDrillStatus,
			StatusReason restoreDrillStatusReason,
			long restoreDrillJob)
	{
		indexKey = sIndexKey;
		fileId = lFileId;
		chunkId = lChunkId;
		backupJobId = lBackupByJob;
		blockSeq = iBlockSeq;
		chunkNo = iChunkNo;
		offset = lOffset;
		length = iLength;
		originalLength = iOriginalLength;
		supportsBlockEncrypt = bIsSupportBlockEncrypt;
		zeroChunk = bIsZeroChunk;
		fileOffset = lFileOffset;
		crypto = lCrypto;
		destId = lDestId;
		sharedBlock = bIsSharedBlock;
		bakFilePath = sBakFilePath;
		supportsDedupe = bIsSupportDedupe;
		this.rawChecksum = rawChecksum;

		this.restoreDrillStatus = restoreDrillStatus;
		this.restoreDrillStatusReason = restoreDrillStatusReason;
		this.restoreDrillJob = restoreDrillJob;
	}

	public int getBlockSeq()
	{
		return blockSeq;
	}

	public int getOriginalLength()
	{
		return originalLength;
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

	public DeltaConstants.ChunkChecksum getRawChecksum()
	{
		return rawChecksum;
	}

	/**
	 * Builds a RestoreFileChunk from the same values in constructor order, leaving out
	 * supportsDedupe and rawChecksum, which are not passed.
	 */
	public RestoreFileChunk toFileChunk()
	{
		return new RestoreFileChunk(indexKey,
				fileId,
				chunkId,
				backupJobId,
				blockSeq,
				chunkNo,
				offset,
				length,
				originalLength,
				supportsBlockEncrypt,
				zeroChunk,
				fileOffset,
				crypto,
				destId,
				sharedBlock,
				bakFilePath,
				restoreDrillStatus,
				restoreDrillStatusReason,
				restoreDrillJob);
	}

	/**
	 * Writes each field as [name=value] under the constructor's parameter names, for example
	 * [iBlockSeq=3]; null fields print as null.
	 */
	public String toString()
	{
		String outStr = "";

		outStr += "[RestoreFileChunkInfo]";
		outStr += "[sIndexKey=" + indexKey + "]";
		outStr += "[lFileId=" + fileId + "]";
		outStr += "[lChunkId=" + chunkId + "]";
		outStr += "[lBackupByJob=" + backupJobId + "]";
		outStr += "[iBlockSeq=" + blockSeq + "]";
		outStr += "[iChunkNo=" + chunkNo + "]";
		outStr += "[lOffset=" + offset + "]";
		outStr += "[iLength=" + length + "]";
		outStr += "[iOriginalLength=" + originalLength + "]";
		outStr += "[bIsSupportBlockEncrypt=" + supportsBlockEncrypt + "]";
		outStr += "[bIsZeroChunk=" + zeroChunk + "]";
		outStr += "[lFileOffset=" + fileOffset + "]";
		outStr += "[lCrypto=" + crypto + "]";
		outStr += "[lDestId=" + destId + "]";
		outStr += "[bIsSharedBlock=" + sharedBlock + "]";
		outStr += "[sBakFilePath=" + bakFilePath + "]";
		outStr += "[bIsSupportDedupe=" + supportsDedupe + "]";
		outStr += "[rawChecksum=" + rawChecksum + "]";
		outStr += "[restoreDrillStatus=" + restoreDrillStatus + "]";
		outStr += "[restoreDrillStatusReason=" + restoreDrillStatusReason + "]";
		outStr += "[lRestoreDrillJob=" + restoreDrillJob + "]";

		return outStr;
	}
}
