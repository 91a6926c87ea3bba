/*
 * Records each cached chunk as a row in its own table of the cache database and reads rows back as
 * ChunkInfo values. Every query orders by the autoincrement ID, so a lookup, a per-BAK-file
 * listing and the full listing all see the oldest row first. Each insert is committed at once.
 */
package com.ixdaria.obx.core.restore.file.cdc.cache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** One row per cached chunk: BAK path, chunk ID, cache file and size. */
public class ChunkInfoTable extends CacheTable
{
	public ChunkInfoTable(CacheDatabase database, String name) throws SQLException
	{
		super(database, name);
		database.createTable(name, "ID INTEGER PRIMARY KEY AUTOINCREMENT, BAK_PATH STRING NOT NULL, CHUNK_ID INTEGER NOT NULL, CACHE_PATH STRING, SIZE INTEGER NOT NULL");
	}

	@Override
	protected void dispose() throws SQLException
	{
		database.dropTable(tableName);
	}

	public synchronized void insert(ChunkInfo info) throws SQLException
	{
		try (PreparedStatement ps = database.getConnection().prepareStatement("INSERT INTO " + tableName + " (BAK_PATH, CHUNK_ID, CACHE_PATH, SIZE) VALUES (?,?,?,?)"))
		{
			ps.setString(1, info.getBakPath());
			ps.setLong(2, info.getChunkId());
			ps.setString(3, info.getCachePath());
			ps.setInt(4, info.getSize());
			ps.executeUpdate();
		}
		// The commit runs straight away so that the row is not left in an open transaction.
		database.commit(database.getTransaction());
	}

	/** The cached chunk, or null. */
	public ChunkInfo find(String bakPath, long chunkId) throws SQLException
	{
		// Nothing makes a path and chunk ID pair unique, so when rows repeat, the earliest
		// inserted row wins.
		List<ChunkInfo> l = query(" WHERE BAK_PATH = ? AND CHUNK_ID = ?", bakPath, chunkId);
		return l.isEmpty() ? null : l.get(0);
	}

	public ChunkIterator findChunks(String bakPath) throws SQLException
	{
		return new ChunkIterator(query(" WHERE BAK_PATH = ?", bakPath, null));
	}

	public ChunkCursor listChunks() throws SQLException
	{
		return new ChunkCursor(query("", null, null));
	}

	private synchronized List<ChunkInfo> query(String where, String bakPath, Long chunkId) throws SQLException
	{
		List<ChunkInfo> l = new ArrayList<ChunkInfo>();
		try (PreparedStatement ps = database.getConnection().prepareStatement("SELECT BAK_PATH, CHUNK_ID, CACHE_PATH, SIZE FROM " + tableName + where + " ORDER BY ID"))
		{
			// Parameters are bound by position: the where text must hold the path as its first
			// mark and the chunk ID as its second, so a chunk ID only works together with a path.
			if (bakPath != null)
				ps.setString(1, bakPath);
			if (chunkId != null)
				ps.setLong(2, chunkId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					l.add(new ChunkInfo(rs.getString(1), rs.getLong(2), rs.getString(3), rs.getInt(4)));
			}
		}
		return l;
	}
}
