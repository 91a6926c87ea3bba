package com.ixdaria.afc.bfs.cloud;

import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BlockChunkIterator;
import com.ixdaria.afc.bfs.FileChunkIterator;
import com.ixdaria.afc.bfs.RestoreOptions;
import com.ixdaria.afc.bfs.db.sqlite.BakFileRecord;
import com.ixdaria.cloudbacko.BlockRequest;
import com.ixdaria.cloudbacko.ChunkRequest;
import com.ixdaria.cloudbacko.QueryChunkBlockInfoSql;
import com.ixdaria.cloudbacko.ReadRequest;
import com.ixdaria.cloudbacko.RestoreSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * The backup data of a set as restore sources read it: the chunk index and the destinations that
 * hold the data files.
 */
public interface CloudFileSystem
{
	/** The chunks stored in one BAK file block, in offset order. */
	Iterator<ReadRequest> iterateBakChunks(QueryChunkBlockInfoSql query, ChunkRequest request) throws CloudQueryException;

	/** The chunks of one block of a version 2 backup file, in offset order. */
	Iterator<ReadRequest> iterateFileChunks(RestoreSession session, BlockRequest request) throws CloudQueryException;

	/** The stored data of a version 2 backup file. */
	InputStream openBackupFileStream(String inBackupJob, String fullPath, String type, String backupJob) throws IOException;

	/** The BAK file of a block, or null if the index has no chunk in it. */
	BakFileRecord getBakFileInfo(long backupJob, int blockSeq, int chunkNo) throws CloudQueryException;

	CloudDestinations getDestinations();

	/**
	 * The chunks of a file version in file order, with the block each is stored in. A shared-block
	 * file is its one block. Chunks of shared blocks are left out unless includeShared is set.
	 */
	BlockChunkIterator getBlockChunks(String fullPath, long backupJob, boolean sharedBlock, long selectedJob, boolean includeShared, String store, RestoreOptions options) throws CloudException;

	/** The chunks of files that the BAK entry's data goes to, each with its offset in its file. */
	FileChunkIterator getFileChunks(BakEntry entry) throws CloudException;

	/** Whether the block was already restored into the named temporary store. */
	boolean hasBlock(String store, Long blockId) throws CloudException;

	/** What tells this set's cached records from those of another set; none (null) here. */
	default String getSuffix()
	{
		return null;
	}
}
