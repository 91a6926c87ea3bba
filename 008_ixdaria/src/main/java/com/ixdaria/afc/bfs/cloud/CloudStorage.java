package com.ixdaria.afc.bfs.cloud;

import com.ixdaria.afc.bfs.BackupDataSource;
import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileStream;
import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BakFile;
import com.ixdaria.afc.bfs.BakFileInfo;
import com.ixdaria.afc.bfs.BfsFile;
import com.ixdaria.afc.bfs.FileEntry;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The backup file system of a set read from its chunk index: each block's BAK file is listed as
 * its entries (the chunks stored in it, in offset order).
 */
public class CloudStorage extends CloudBasic implements CloudBfs
{
	private final BackupSet set;

	public CloudStorage(String indexKey, BackupSet backupSet, File indexFile)
	{
		super(indexKey, backupSet, indexFile);
		this.set = backupSet;
	}

	@Override
	public BfsFile getBackupEntry(String inBackupJob, String fullPath, String backupJob, int blockSeq, boolean delta, int fileVersion, boolean deleted) throws CloudBfsException
	{
		return getV2BackupEntry(inBackupJob, fullPath, BackupFile.encodeBackupJob(backupJob), blockSeq);
	}

	@Override
	public BfsFile getV2BackupEntry(String inBackupJob, String fullPath, long backupJob, int blockSeq) throws CloudBfsException
	{
		String sql = "SELECT c.id, c.offset, c.length, c.original_length, c.crypto, b.chunk_no FROM chunk c INNER JOIN blockFile b ON b.id = c.block_id WHERE b.backup_by_job = ? AND b.block_seq = ? ORDER BY b.chunk_no, c.offset";
		List<BakEntry> entries = new ArrayList<BakEntry>();
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			ps.setLong(1, backupJob);
			ps.setInt(2, blockSeq);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					entries.add(new BakEntry(getBakFilePath(backupJob, blockSeq, rs.getInt(6)), rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getLong(5), null));
			}
		}
		catch (SQLException e)
		{
			throw new CloudBfsException("Cannot list the BAK file of '" + fullPath + "'", e);
		}
		return new BfsFile(getBakFilePath(backupJob, blockSeq, 0), entries);
	}

	@Override
	public long getV2FileId(RestoreFile file, boolean deleted)
	{
		return file.getFileID();
	}

	@Override
	public BackupFile findBackupFile(String indexKey, long fileId, boolean deleted, boolean attributeOnly) throws CloudBfsException
	{
		String sql = "SELECT d.path, f.name, f.backup_by_job FROM file f INNER JOIN dirPath d ON d.id = f.parent_id WHERE f.id = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			ps.setLong(1, fileId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					return null;
				BackupFile f = new BackupFile();
				f.setFullPath(rs.getString(1).replaceFirst("/$", "") + "/" + rs.getString(2));
				f.setType("F");
				f.setLongBackupJob(rs.getLong(3));
				f.setIndexEntry(indexKey, fileId, false, false);
				return f;
			}
		}
		catch (SQLException e)
		{
			throw new CloudBfsException("Cannot find file " + fileId, e);
		}
	}

	@Override
	public InputStream openV2FileStream(String inBackupJob, String fullPath, String type, String backupJob) throws IOException
	{
		return openBackupFileStream(inBackupJob, fullPath, type, backupJob);
	}

	@Override
	public CloudDestinations getStorageManager()
	{
		return getDestinations();
	}

	/** The version of the file at the path backed up by the given job, or null. */
	public BackupFile getBackupFile(String fullPath, long backupJob, boolean deleted) throws CloudBfsException
	{
		String path = fullPath.replace('\\', '/');
		int slash = path.lastIndexOf('/');
		String sql = "SELECT f.id FROM file f INNER JOIN dirPath d ON d.id = f.parent_id WHERE d.path = ? AND f.name = ? AND f.backup_by_job = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			ps.setString(1, slash <= 0 ? "/" : path.substring(0, slash));
			ps.setString(2, path.substring(slash + 1));
			ps.setLong(3, backupJob);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? findBackupFile(getIndexKey(), rs.getLong(1), deleted, false) : null;
			}
		}
		catch (SQLException e)
		{
			throw new CloudBfsException("Cannot find '" + fullPath + "'", e);
		}
	}

	/** The file record with the given ID as a BAK-file record, or null; the key is not needed to read the index. */
	public BakFile getBackupFileInfo(long fileId, String encryptionKey) throws CloudBfsException
	{
		BackupFile f = findBackupFile(getIndexKey(), fileId, false, false);
		return f == null ? null : new BakFile(f);
	}

	/** The first of the entries that a version backed up in the job (or before it) exists for, or null. */
	public FileEntry findInBackupJob(String backupJob, Iterator<FileEntry> entries) throws CloudBfsException
	{
		long job = BackupFile.encodeBackupJob(backupJob);
		while (entries.hasNext())
		{
			FileEntry e = entries.next();
			BackupFile f = getBackupFile(e.getFullPath(), e.getLongBackupJob(), false);
			if (f != null && (job <= 0 || f.getLongBackupJob() <= job))
				return e;
		}
		return null;
	}

	/** The stored data named key, at the set's first destination. */
	public BackupFileStream openInputStream(String key, BackupDataSource source, boolean resume) throws CloudStorageException
	{
		try
		{
			return new BackupFileStream(key, getDestinations().getStorage(CloudDestinations.toNumber(set.getDestinationList().get(0).getID())).getInputStream(key));
		}
		catch (IOException e)
		{
			throw new CloudStorageException("Cannot open '" + key + "'", 0, e);
		}
	}

	/** The stored data of a version 2 file backed up by the job. */
	public BackupFileStream openIndex(String indexKey, String fullPath, long backupJob, boolean full, Boolean nth, boolean deleted)
	{
		try
		{
			return new BackupFileStream(fullPath, openBackupFileStream("Current", fullPath, "F", Long.toString(backupJob)));
		}
		catch (IOException e)
		{
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** The BAK file that holds the data of a file version. */
	public BakFileInfo getBakFileInfo(String inBackupJob, String fullPath, RestoreFile file, boolean deleted)
	{
		return new BakFileInfo(file);
	}
}
