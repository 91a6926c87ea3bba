package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.RestoreFile;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * A file that block tasks write: its restore file and writer, with the number of tasks that hold
 * it; its chunks in file order (each with the block that stores it) and which of them are written.
 */
public class RestoreEntry
{
	/** Where a chunk's block lies: its ID, backup job, sequence number and destination. */
	static class Block
	{
		final long id;
		final long backupJob;
		final int seq;
		final String destId;

		Block(long id, long backupJob, int seq, String destId)
		{
			this.id = id;
			this.backupJob = backupJob;
			this.seq = seq;
			this.destId = destId;
		}
	}

	final RestoreFile file;
	RandomAccessOutputFileWriter writer;
	final List<FileChunk> chunks = new ArrayList<FileChunk>();
	final List<Block> blocks = new ArrayList<Block>();
	final BitSet written = new BitSet();
	int holders = 0;

	RestoreEntry(RestoreFile file)
	{
		this.file = file;
	}

	public RestoreFile getFile()
	{
		return file;
	}

	public OutputFileWriter getWriter()
	{
		return writer;
	}
}
