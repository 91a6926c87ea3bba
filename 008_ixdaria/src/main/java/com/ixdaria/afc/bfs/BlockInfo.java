package com.ixdaria.afc.bfs;

import com.ixdaria.afc.delta.DeltaConstants;

/**
 * A block of a file's data as the index lists it: one chunk, or the whole data of a shared-block
 * file.
 */
public class BlockInfo extends ChunkEntry
{
	public BlockInfo(String indexKey, long fileId, long chunkId, long backupJobId, int blockSeq, int chunkNo, long offset, int length, int originalLength, boolean supportBlockEncrypt, boolean zeroChunk, long fileOffset, long crypto, long destId, boolean sharedBlock, String bakFilePath, boolean supportDedupe, DeltaConstants.ChunkChecksum rawChecksum, Status restoreDrillStatus, StatusReason restoreDrillStatusReason, long restoreDrillJob)
	{
		super(indexKey, fileId, chunkId, backupJobId, blockSeq, chunkNo, offset, length, originalLength, supportBlockEncrypt, zeroChunk, fileOffset, crypto, destId, sharedBlock, bakFilePath, supportDedupe, rawChecksum, restoreDrillStatus, restoreDrillStatusReason, restoreDrillJob);
	}
}
