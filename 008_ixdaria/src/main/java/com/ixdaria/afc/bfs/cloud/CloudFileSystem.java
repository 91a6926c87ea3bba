package com.ixdaria.afc.bfs.cloud;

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
}
