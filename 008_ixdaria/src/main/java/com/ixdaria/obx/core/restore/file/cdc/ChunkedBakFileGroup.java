/*
 * Reads a chunked file's data by sending each chunk to a source of its own BAK file. On the first
 * call, getSources queries the storage's database for the file's blocks, builds a BakFileRecord
 * for each block and gets its source from the subclass through newSourceTask. The resulting map is
 * cached and shared by getBackupFile, extractChunkData and close. openSource and wrapChunkStream
 * throw, because all reads are delegated to those inner sources.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BakFileRecord;
import com.ixdaria.afc.bfs.BfsFile;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.afc.bfs.cloud.CloudBfsException;
import com.ixdaria.afc.bfs.cloud.CloudStorage;
import com.ixdaria.afc.cloud.BakFileExtension;
import com.ixdaria.afc.delta.DeltaChunk;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;
import com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource;
import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;
import com.ixdaria.obx.core.restore.file.cdc.source.RestoreContext;
import com.ixdaria.obx.core.restore.file.cdc.source.SourceStream;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of a file kept in chunks, as one source over the BAK files of its blocks: each BAK file
 * is read by a source of its own (newSourceTask), and a chunk is read from the source of its BAK
 * file.
 */
public abstract class ChunkedBakFileGroup extends AbstractSource
{
	private final CloudStorage storage;
	private final RestoreFile file;
	/**
	 * Stays null until getSources first succeeds, so a close before any read touches neither the
	 * database nor a source.
	 */
	private Map<String, AbstractSource> sources;

	public ChunkedBakFileGroup(RestoreContext context, CloudStorage storage, RestoreFile file)
	{
		super(context, storage);
		this.storage = storage;
		this.file = file;
	}

	protected abstract AbstractSource newSourceTask(BakFileRecord bakFile, RestoreFile sourceFile, ArrayList<BakFileExtension> extensions);

	/** The sources of the file's BAK files by path, in the order the file first uses them. */
	private synchronized Map<String, AbstractSource> getSources() throws CloudBfsException
	{
		if (sources != null)
			return sources;
		Map<String, AbstractSource> map = new LinkedHashMap<String, AbstractSource>();
		// Gives one row per block: backup job, block sequence, chunk number, destination id, and
		// the end of the block's furthest chunk. For example, chunks at 0+100 and 100+150 give
		// 250. Ordering by the smallest fileChunkMap rowid lists the blocks in the order the file
		// first uses them.
		String sql = "SELECT b.backup_by_job, b.block_seq, b.chunk_no, b.dest_id, MAX(c.offset + c.length) FROM fileChunkMap m INNER JOIN chunk c ON c.id = m.chunk_id"
			+ " INNER JOIN blockFile b ON b.id = c.block_id WHERE m.file_id = ? GROUP BY b.id ORDER BY MIN(m.rowid)";
		try (PreparedStatement ps = storage.getConnection().prepareStatement(sql))
		{
			ps.setLong(1, file.getFileID());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// This path is also the map key that extractChunkData matches against a
					// BakEntry's name, so both must come out of the same naming.
					String path = CloudBasic.getBakFilePath(rs.getLong(1), rs.getInt(2), rs.getInt(3));
					BakFileRecord record = new BakFileRecord(file);
					record.setLongBackupJob(rs.getLong(1));
					record.setDataLocation(rs.getString(4), path, rs.getLong(5), rs.getInt(2), false, file.getFileVersion(), file.getFileChecksum());
					map.put(path, newSourceTask(record, file, new ArrayList<BakFileExtension>()));
				}
			}
		}
		catch (SQLException e)
		{
			// The SQLException is wrapped and sources stays null, so the next call runs the query
			// again.
			throw new CloudBfsException("Cannot list the blocks of '" + file.getFullPath() + "'", e);
		}
		return sources = map;
	}

	@Override
	public String getSourceName()
	{
		return file.getFullPath();
	}

	@Override
	public long getSourceSize()
	{
		return file.getActualOrgFileSizeLong();
	}

	@Override
	public boolean shouldUseCache(boolean isExtraDeltaBlock)
	{
		return false;
	}

	/** The entries of all the file's BAK files, one BAK file after the other. */
	@Override
	public BfsFile getBackupFile() throws CloudBfsException
	{
		// The entries are joined in map order, which is the file's first-use order of its blocks.
		List<BakEntry> entries = new ArrayList<BakEntry>();
		for (AbstractSource s : getSources().values())
		{
			BfsFile f = s.getBackupFile();
			entries.addAll(f.getEntries());
		}
		return new BfsFile(getSourceName(), entries);
	}

	@Override
	public int extractChunkData(DeltaChunk chunk, KeySourceProvider retry, DataBuffer dataBuffer) throws Exception
	{
		// Expects every chunk to be a BakEntry; its name picks the source that holds it.
		AbstractSource s = getSources().get(((BakEntry) chunk).getName());
		if (s == null)
			throw new IOException("No BAK file '" + ((BakEntry) chunk).getName() + "' in the blocks of '" + file.getFullPath() + "'");
		return s.extractChunkData(chunk, retry, dataBuffer);
	}

	@Override
	protected SourceStream openSource(DeltaChunk chunk, String key)
	{
		// Never reached by reads of this group, since extractChunkData is overridden to delegate.
		throw new IllegalStateException("[ChunkedBakFileGroup] reads through the sources of its BAK files");
	}

	@Override
	protected InputStream wrapChunkStream(InputStream is, DeltaChunk chunk, String decryptKey)
	{
		throw new IllegalStateException("[ChunkedBakFileGroup] reads through the sources of its BAK files");
	}

	@Override
	public void close() throws IOException
	{
		if (sources != null)
		{
			for (AbstractSource s : sources.values())
				s.close();
		}
		super.close();
	}
}
