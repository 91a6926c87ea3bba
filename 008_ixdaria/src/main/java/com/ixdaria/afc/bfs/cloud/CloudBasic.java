/*
 * Answers restore queries against one backup set's SQLite chunk index through a single JDBC
 * connection that is opened on first use, released by close() and reopened by the next query. Its
 * own SQL methods read every row into a list before the statement closes, then hand back an
 * iterator over that list. Blocks are addressed by backup job, sequence and chunk number, which
 * getBakFilePath turns into a BAK path. A separate map, guarded by locking the map itself, records
 * which block IDs each temporary store already holds.
 */
package com.ixdaria.afc.bfs.cloud;

import com.ixdaria.afc.bfs.BackupFileIterator;
import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BlockChunk;
import com.ixdaria.afc.bfs.BlockChunkIterator;
import com.ixdaria.afc.bfs.BlockInfo;
import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.FileChunkIterator;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.RestoreOptions;
import com.ixdaria.afc.bfs.db.sqlite.BakFileRecord;
import com.ixdaria.afc.bfs.db.sqlite.StatementProvider;
import com.ixdaria.afc.bfs.db.sqlite.filter.Constant;
import com.ixdaria.afc.bfs.db.sqlite.filter.QueryFilter;
import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants;
import com.ixdaria.cloudbacko.BlockRequest;
import com.ixdaria.cloudbacko.ChunkRequest;
import com.ixdaria.cloudbacko.QueryChunkBlockInfoSql;
import com.ixdaria.cloudbacko.ReadRequest;
import com.ixdaria.cloudbacko.RestoreSession;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import org.apache.commons.lang3.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chunk index (an SQLite file) of a backup set at its destinations. Tables: <code>dirPath</code>
 * (folders), <code>file</code> (file versions), <code>fileChunkMap</code> (the chunks of a file, in
 * file order), <code>chunk</code> and <code>wholeFileData</code> (stored pieces of a block),
 * <code>blockFile</code> (a block: backup job, sequence, chunk number, destination). A block's data
 * is the BAK file named by {@link #getBakFilePath}, in the destination's top folder.
 */
public class CloudBasic implements CloudFileSystem, BackupJobFilter, IRestoreDrillConstants
{
	/**
	 * Thirteen columns that readBlock reads by positions 2 to 14, after c.id in position 1; a
	 * query using them must alias blockFile as b and the chunk table (chunk or wholeFileData) as
	 * c, and reordering them breaks readBlock.
	 */
	private static final String CHUNK_COLUMNS = "b.backup_by_job, b.block_seq, b.chunk_no, c.offset, c.length, c.original_length, c.crypto, b.block_encrypt, b.shared_block, b.dest_id, c.restore_drill_status, c.restore_drill_status_reason, c.restore_drill_job";

	private final String indexKey;
	private final BackupSet backupSet;
	private final File indexFile;
	private final CloudDestinations destinations;
	/**
	 * Opened on first use by getConnection and shared by every query of this object.
	 */
	private Connection connection;
	/**
	 * Temporary store name to the IDs of blocks already restored into it; every access locks the
	 * map itself.
	 */
	private final Map<String, Set<Long>> storedBlocks = new HashMap<String, Set<Long>>();

	public CloudBasic(String indexKey, BackupSet backupSet, File indexFile)
	{
		this.indexKey = indexKey;
		this.backupSet = backupSet;
		this.indexFile = indexFile;
		this.destinations = new CloudDestinations(backupSet);
	}

	public static String getBakFilePath(long backupJob, int blockSeq, int chunkNo)
	{
		// For example job 5, sequence 2, chunk 7 gives blocks/5/2/7.bak.
		return "blocks/" + backupJob + "/" + blockSeq + "/" + chunkNo + ".bak";
	}

	public synchronized Connection getConnection() throws SQLException
	{
		// close sets the field back to null, so the next call opens a new connection on the same
		// index file.
		if (connection == null)
			connection = DriverManager.getConnection("jdbc:sqlite:" + indexFile.getAbsolutePath());
		return connection;
	}

	public synchronized void close() throws SQLException
	{
		if (connection != null)
		{
			connection.close();
			connection = null;
		}
	}

	public String getIndexKey()
	{
		return indexKey;
	}

	/**
	 * A record belongs to a backup job when it is in this set and was listed in that job or an
	 * earlier one; the current job (or none) takes every record.
	 */
	@Override
	public boolean matches(String backupJob, byte backupSource, long backupInJob, String backupSet)
	{
		// A null set ID accepts a record from any set.
		if (backupSet != null && !backupSet.equals(this.backupSet.getID()))
			return false;
		if (backupJob == null || backupJob.isEmpty() || "Current".equals(backupJob))
			return true;
		try
		{
			// For job 20, a record listed in job 19 or 20 matches and one listed in 21 does not.
			return backupInJob <= Long.parseLong(backupJob);
		}
		catch (NumberFormatException e)
		{
			// A job name that is not a number filters nothing.
			return true;
		}
	}

	/** Runs one of the index queries. */
	public <R, P> List<R> query(StatementProvider<R, P> provider, P param) throws CloudQueryException
	{
		try
		{
			// Every provider is run with the job name Current and this set's ID.
			return provider.getStatement(param).execute(getConnection(), param, "Current", backupSet.getID());
		}
		catch (SQLException e)
		{
			throw new CloudQueryException("Index query failed: " + provider, e);
		}
	}

	/**
	 * The rows come back as a list, and the iterator walks that list.
	 */
	@Override
	public Iterator<ReadRequest> iterateBakChunks(QueryChunkBlockInfoSql query, ChunkRequest request) throws CloudQueryException
	{
		return query(query, request).iterator();
	}

	@Override
	public Iterator<ReadRequest> iterateFileChunks(RestoreSession session, BlockRequest request) throws CloudQueryException
	{
		return query(session, request).iterator();
	}

	/**
	 * A path such as \Users\a.txt in job 7 becomes files/7/Users/a.txt: backslashes turn into
	 * slashes and leading slashes are dropped.
	 */
	@Override
	public InputStream openBackupFileStream(String inBackupJob, String fullPath, String type, String backupJob) throws IOException
	{
		// a version 2 file is stored whole, under its backup job, at the set's first destination
		String name = "files/" + backupJob + "/" + fullPath.replace('\\', '/').replaceFirst("^/+", "");
		return destinations.getStorage(CloudDestinations.toNumber(backupSet.getDestinationList().get(0).getID())).getInputStream(name);
	}

	@Override
	public BakFileRecord getBakFileInfo(long backupJob, int blockSeq, int chunkNo) throws CloudQueryException
	{
		// The BAK file's size is taken as the end of its furthest stored chunk: chunks at 0 with
		// 100 bytes and at 100 with 50 bytes give 150.
		String sql = "SELECT MAX(c.offset + c.length) FROM chunk c INNER JOIN blockFile b ON b.id = c.block_id WHERE b.backup_by_job = ? AND b.block_seq = ? AND b.chunk_no = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			ps.setLong(1, backupJob);
			ps.setInt(2, blockSeq);
			ps.setInt(3, chunkNo);
			try (ResultSet rs = ps.executeQuery())
			{
				long size = rs.next() ? rs.getLong(1) : 0;
				// MAX over no rows yields one NULL row, so a block missing from the index returns
				// null rather than a size of 0.
				return rs.wasNull() ? null : new BakFileRecord(backupJob, blockSeq, chunkNo, size);
			}
		}
		catch (SQLException e)
		{
			throw new CloudQueryException("Cannot read BAK file info", e);
		}
	}

	@Override
	public CloudDestinations getDestinations()
	{
		return destinations;
	}

	public CloudDestinations getDestinationList()
	{
		return destinations;
	}

	/**
	 * The filter that keeps index rows to the blocks at one destination; none (null) for all
	 * destinations.
	 */
	public QueryFilter getBlockDatabase(final String destId)
	{
		if (destId == null)
			return null;
		return new QueryFilter()
		{
			public String buildCondition(Constant.TYPE type, Map<String, String> tableAliases, boolean and)
			{
				// Adds one placeholder on the alias the caller maps for blockFile, with a leading
				// AND when it follows another condition; bindParameters fills it with the
				// destination ID as text.
				return (and ? " AND " : " ") + tableAliases.get("blockFile") + ".dest_id = ?";
			}

			public void bindParameters(Constant.TYPE type, String name, PreparedStatement ps, int index) throws SQLException
			{
				ps.setString(index, destId);
			}
		};
	}

	/**
	 * The chunks of a file version, in file order, each with its offset in the file. The version is
	 * the one backed up by the given job.
	 */
	public Iterator<BlockInfo> getBlocks(String indexKey, String fullPath, long backupJob, boolean deleted, String filter, int from, int to, boolean sharedOnly)
	{
		String path = fullPath.replace('\\', '/');
		int slash = path.lastIndexOf('/');
		// For \docs\a.txt the folder is /docs and the name a.txt; a path at the top or with no
		// slash gets folder /.
		String dir = slash <= 0 ? "/" : path.substring(0, slash);
		String name = path.substring(slash + 1);
		// fileChunkMap rowid order is taken as the chunks' order in the file; column 15 is the
		// file ID.
		String sql = "SELECT c.id, " + CHUNK_COLUMNS + ", f.id FROM file f INNER JOIN dirPath d ON d.id = f.parent_id INNER JOIN fileChunkMap m ON m.file_id = f.id INNER JOIN chunk c ON c.id = m.chunk_id INNER JOIN blockFile b ON b.id = c.block_id WHERE d.path = ? AND f.name = ? AND f.backup_by_job = ? ORDER BY m.rowid";
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			ps.setString(1, dir);
			ps.setString(2, name);
			ps.setLong(3, backupJob);
			List<BlockInfo> blocks = new ArrayList<BlockInfo>();
			// Each chunk starts where the decoded bytes of the earlier ones end: original lengths
			// 4096, 4096 and 1000 give offsets 0, 4096 and 8192.
			long fileOffset = 0;
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					BlockInfo b = readBlock(rs, rs.getLong(15), fileOffset);
					blocks.add(b);
					fileOffset += b.getOriginalLength();
				}
			}
			return blocks.iterator();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("Cannot list the chunks of '" + fullPath + "'", e);
		}
	}

	/**
	 * The entries of a backed-up folder: its sub-folders, then the latest version of each file in
	 * it, by name.
	 */
	public List<RestoreFile> listFiles(String dir)
	{
		String d = dir.replace('\\', '/');
		// With a trailing slash the prefix matches only paths inside the folder, not a sibling
		// such as /docs2 for /docs.
		String prefix = d.endsWith("/") ? d : d + "/";
		List<RestoreFile> list = new ArrayList<RestoreFile>();
		try
		{
			try (PreparedStatement ps = getConnection().prepareStatement("SELECT path FROM dirPath WHERE substr(path, 1, ?) = ? AND length(path) > ? ORDER BY path"))
			{
				ps.setInt(1, prefix.length());
				ps.setString(2, prefix);
				ps.setInt(3, prefix.length());
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						String path = rs.getString(1);
						// Keeps direct sub-folders only: under /docs/, /docs/a is listed and
						// /docs/a/b is not.
						if (path.indexOf('/', prefix.length()) < 0)
							list.add(newRestoreFile(path, "T", -1, 0));
					}
				}
			}
			// Newest job first within each name, so the first row of a name is its latest version;
			// the subquery gives NULL, read as 0, for a file with no chunks.
			String sql = "SELECT f.id, f.name, f.backup_by_job, f.data_id, f.ext_type, (SELECT SUM(c.original_length) FROM fileChunkMap m INNER JOIN chunk c ON c.id = m.chunk_id WHERE m.file_id = f.id) FROM file f INNER JOIN dirPath d ON d.id = f.parent_id WHERE d.path = ? ORDER BY f.name, f.backup_by_job DESC";
			try (PreparedStatement ps = getConnection().prepareStatement(sql))
			{
				// The folder's own path has no trailing slash except at the top: /docs/ gives
				// /docs and / stays /.
				ps.setString(1, prefix.length() > 1 ? prefix.substring(0, prefix.length() - 1) : prefix);
				try (ResultSet rs = ps.executeQuery())
				{
					String last = null;
					while (rs.next())
					{
						String name = rs.getString(2);
						// Older versions of a name already listed are skipped.
						if (name.equals(last))
							continue;
						last = name;
						RestoreFile f = newRestoreFile(prefix + name, "F", rs.getLong(1), rs.getLong(3));
						// a file with whole-file data is one shared block
						f.setIndexEntry(indexKey, rs.getLong(1), rs.getObject(4) != null, false);
						// The whole-file data row's ID stands as the block ID; files stored in
						// chunks get none.
						f.setBlockID(rs.getObject(4) != null ? rs.getLong(4) : null);
						f.setExtType(rs.getString(5));
						// a file is as long as its chunks, or as its whole-file data
						f.setOriginalFileSize(rs.getObject(4) != null ? getBlock(indexKey, f.getFullPath(), f, false).getOriginalLength() : rs.getLong(6));
						list.add(f);
					}
				}
			}
			return list;
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("Cannot list '" + dir + "'", e);
		}
	}

	/**
	 * A folder's listing as a catalogue iterator, by its path from the index's top ("/" may lead);
	 * this index has one listing (the latest entries directly in the folder), whatever the filter
	 * and options of other catalogues ask.
	 */
	public BackupFileIterator listFiles(String dir, String filter, boolean opt1, boolean opt2, boolean opt3, boolean opt4, boolean opt5)
	{
		return new BackupFileIterator(listFiles(dir.startsWith("/") ? dir : "/" + dir).iterator());
	}

	private RestoreFile newRestoreFile(String path, String type, long fileId, long backupJob)
	{
		// Shared defaults for listed entries: an empty data location and an index entry in this
		// index; listFiles sets the entry again for files.
		RestoreFile f = new RestoreFile();
		f.setFullPath(path);
		f.setCanonicalPath(path);
		f.setType(type);
		f.setLongBackupJob(backupJob);
		f.setDataLocation("", "", 0, 0, false, 3, "");
		f.setIndexEntry(indexKey, fileId, false, false);
		return f;
	}

	/** The whole data of a shared-block file, as one block. */
	public BlockInfo getBlock(String indexKey, String fullPath, RestoreFile file, boolean deleted)
	{
		// Reads the wholeFileData row the file points to by data_id; a file with none gives null.
		// That block starts the file, so its file offset is 0.
		String sql = "SELECT c.id, " + CHUNK_COLUMNS + " FROM file f INNER JOIN wholeFileData c ON c.id = f.data_id INNER JOIN blockFile b ON b.id = c.block_id WHERE f.id = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			ps.setLong(1, file.getFileID());
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? readBlock(rs, file.getFileID(), 0) : null;
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("Cannot read the shared block of '" + file.getFullPath() + "'", e);
		}
	}

	@Override
	public BlockChunkIterator getBlockChunks(String fullPath, long backupJob, boolean sharedBlock, long selectedJob, boolean includeShared, String store, RestoreOptions options) throws CloudException
	{
		String path = fullPath.replace('\\', '/');
		int slash = path.lastIndexOf('/');
		// A shared-block request reads the file's single whole-file data row; otherwise its chunks
		// in map order.
		String from = sharedBlock ? "file f INNER JOIN dirPath d ON d.id = f.parent_id INNER JOIN wholeFileData c ON c.id = f.data_id" : "file f INNER JOIN dirPath d ON d.id = f.parent_id INNER JOIN fileChunkMap m ON m.file_id = f.id INNER JOIN chunk c ON c.id = m.chunk_id";
		String sql = "SELECT f.id, b.id, b.shared_block, c.length FROM " + from + " INNER JOIN blockFile b ON b.id = c.block_id WHERE d.path = ? AND f.name = ? AND f.backup_by_job = ?" + (sharedBlock ? "" : " ORDER BY m.rowid");
		List<BlockChunk> chunks = new ArrayList<BlockChunk>();
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			ps.setString(1, slash <= 0 ? "/" : path.substring(0, slash));
			ps.setString(2, path.substring(slash + 1));
			ps.setLong(3, backupJob);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					boolean shared = rs.getBoolean(3);
					// A shared chunk is dropped unless shared chunks are included or the request
					// is for the shared block itself; a chunk with no stored bytes is dropped only
					// when options are given and exclude zero chunks.
					if ((shared && !includeShared && !sharedBlock) || (rs.getInt(4) == 0 && options != null && !options.isIncludeZeroChunks()))
						continue;
					// A chunk counts as shared when the request or its own block says so.
					chunks.add(new BlockChunk(rs.getLong(1), rs.getLong(2), fullPath, sharedBlock || shared));
				}
			}
		}
		catch (SQLException e)
		{
			throw new CloudException("Cannot list the chunks of '" + fullPath + "'", e);
		}
		return new BlockChunkIterator(chunks);
	}

	@Override
	public FileChunkIterator getFileChunks(BakEntry entry) throws CloudException
	{
		// Each reference to the entry's chunk gives one FileChunk; the subquery sums the decoded
		// lengths of the chunks before it in that file, so chunks of 100 and 200 bytes ahead of it
		// put it at offset 300, and COALESCE gives the first chunk 0.
		String sql = "SELECT m.file_id, d.path, f.name, f.backup_by_job, (SELECT COALESCE(SUM(c.original_length), 0) FROM fileChunkMap m2 INNER JOIN chunk c ON c.id = m2.chunk_id WHERE m2.file_id = m.file_id AND m2.rowid < m.rowid) FROM fileChunkMap m INNER JOIN file f ON f.id = m.file_id INNER JOIN dirPath d ON d.id = f.parent_id WHERE m.chunk_id = ? ORDER BY m.file_id, m.rowid";
		List<FileChunk> chunks = new ArrayList<FileChunk>();
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			ps.setLong(1, entry.getChunkID());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String dir = rs.getString(2);
					// Joins folder and name without doubling the slash, so / and a give /a.
					FileChunk c = new FileChunk(rs.getLong(1), (dir.endsWith("/") ? dir : dir + "/") + rs.getString(3), rs.getLong(5), entry, "");
					c.setLongBackupJob(rs.getLong(4));
					chunks.add(c);
				}
			}
		}
		catch (SQLException e)
		{
			throw new CloudException("Cannot list the files of chunk " + entry.getChunkID(), e);
		}
		return new FileChunkIterator(chunks.iterator());
	}

	@Override
	public boolean hasBlock(String store, Long blockId)
	{
		synchronized (storedBlocks)
		{
			Set<Long> s = storedBlocks.get(store);
			// False for a null ID or a store with nothing recorded.
			return blockId != null && s != null && s.contains(blockId);
		}
	}

	/** Drops the named temporary store with the blocks recorded in it. */
	public void removeStore(String store)
	{
		synchronized (storedBlocks)
		{
			storedBlocks.remove(store);
		}
	}

	/** Records that a block was restored into the named temporary store. */
	public void addBlock(String store, long blockId)
	{
		synchronized (storedBlocks)
		{
			// Creates the store's set on its first block; adding a block twice keeps one entry.
			storedBlocks.computeIfAbsent(store, k -> new HashSet<Long>()).add(blockId);
		}
	}

	private BlockInfo readBlock(ResultSet rs, long fileId, long fileOffset) throws SQLException
	{
		// Positions follow c.id plus CHUNK_COLUMNS; fileId and fileOffset come from the caller
		// because getBlock's query has no file column.
		long job = rs.getLong(2);
		int seq = rs.getInt(3), chunkNo = rs.getInt(4);
		// Restore drill codes outside the status arrays map to UNKNOWN, and the dest_id text goes
		// through CloudDestinations.toNumber.
		int length = rs.getInt(6), originalLength = rs.getInt(7);
		// a chunk with no stored bytes is all zeros (a sparse range)
		return new BlockInfo(indexKey, fileId, rs.getLong(1), job, seq, chunkNo, rs.getLong(5), length, originalLength, rs.getBoolean(9), length == 0 && originalLength > 0, fileOffset, rs.getLong(8), CloudDestinations.toNumber(rs.getString(11)), rs.getBoolean(10), getBakFilePath(job, seq, chunkNo), false, null,
				ArrayUtils.get(STATUS_VALUES, rs.getInt(12), Status.UNKNOWN), ArrayUtils.get(STATUS_REASON_VALUES, rs.getInt(13), StatusReason.UNKNOWN), rs.getLong(14));
	}
}
