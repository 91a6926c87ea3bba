package com.ixdaria.obx.core.backup.file;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.obcs.FieldLengthParamList;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.cxp.cloud.ServerDestination;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores the files of one backup job at its destination. A local destination keeps them in the
 * job's BAK block with a chunk index at {@code <top dir>/<set ID>/index/index.db} (as
 * {@link CloudBasic} reads them); to the backup server each file is posted as a NewFile request,
 * and the same BAK block, kept in a working folder, is sent after it; the chunk index at the job's end.
 */
public class BackupFileManager
{
	protected final BackupSet backupSet;
	protected final AbstractDestination destination;
	protected final long backupTime;
	private static final int CHUNK_SIZE = 4 << 20;
	private static final String[] TABLES = { "blockFile (id INTEGER PRIMARY KEY, backup_by_job INTEGER, block_seq INTEGER, chunk_no INTEGER, block_encrypt INTEGER, shared_block INTEGER, dest_id TEXT)",
			"chunk (id INTEGER PRIMARY KEY, block_id INTEGER, offset INTEGER, length INTEGER, original_length INTEGER, crypto INTEGER, restore_drill_status INTEGER, restore_drill_status_reason INTEGER, restore_drill_job INTEGER)",
			"dirPath (id INTEGER PRIMARY KEY, path TEXT)", "file (id INTEGER PRIMARY KEY, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)",
			"fileChunkMap (file_id INTEGER, chunk_id INTEGER)" };

	public BackupFileManager(BackupSet backupSet, AbstractDestination destination, long backupTime)
	{
		this.backupSet = backupSet;
		this.destination = destination;
		this.backupTime = backupTime;
	}

	public AbstractDestination getDestination()
	{
		return destination;
	}

	private String getJobId()
	{
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(backupTime));
	}

	/** Posts a file; seq set: a part of the set's chunk index or BAK files (1 starts it anew, 2 appends). */
	private void postFile(ServerDestination d, String path, byte[] data, String seq) throws BackupFileException
	{
		try
		{
			FieldLengthParamList p = new FieldLengthParamList();
			p.put("LOGIN_NAME", d.getLoginName());
			p.put("PASSWORD", d.getPassword());
			p.put("BACKUP_SET", backupSet.getID());
			p.put("BACKUP_JOB", getJobId());
			p.put("FILE_NAME", path.replace('\\', '/'));
			if (seq != null)
			{
				p.put("SEQ", seq);
				p.put("CHUNK_STORE", "Y");
			}
			p.put("DATA", data);
			HttpURLConnection c = (HttpURLConnection) new URL(d.getUrl() + "/obs/obc/NewFile.obc").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream os = c.getOutputStream())
			{
				p.write(os);
			}
			int code = c.getResponseCode();
			InputStream body = code == 200 ? c.getInputStream() : c.getErrorStream();
			String reply = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
			if (code != 200 || reply.contains("ERROR="))
			{
				throw new BackupFileException("Backup server refused '" + path + "': " + code + " " + reply);
			}
		}
		catch (IOException e)
		{
			throw new BackupFileException("Cannot send '" + path + "' to " + d.getUrl() + ": " + e.getMessage(), e);
		}
	}

	/** The folder of the chunk index and BAK files: a local destination's top folder, for the backup server a working folder. */
	private File getTopDir()
	{
		return destination instanceof ServerDestination ? new File(new File(backupSet.getWorkingDir(), backupSet.getID()), "obs-" + destination.getID()) : new File(destination.getTopDir());
	}

	/** The chunk index of this set at the destination (for the backup server, the copy it is sent from). */
	public File getIndexFile() throws BackupFileException
	{
		if (!(destination instanceof LocalDestination || destination instanceof ServerDestination))
		{
			throw new BackupFileException("Destination type '" + destination.getType() + "' is not handled by the file manager");
		}
		return new File(new File(new File(getTopDir(), backupSet.getID()), "index"), "index.db");
	}

	/** Runs a statement: a SELECT gives its first column of the first row (-1 for none), others the new row's ID. */
	private static long sql(Connection c, String sql, Object... values) throws SQLException
	{
		try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
		{
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			if (sql.startsWith("SELECT"))
			{
				try (ResultSet rs = ps.executeQuery())
				{
					return rs.next() ? rs.getLong(1) : -1;
				}
			}
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys())
			{
				return rs.next() ? rs.getLong(1) : -1;
			}
		}
	}

	/** The ID of a folder in the index, added with its parent folders when missing. */
	private static long dirId(Connection c, String path) throws SQLException
	{
		if (path.lastIndexOf('/') > 0)
			dirId(c, path.substring(0, path.lastIndexOf('/')));
		long id = sql(c, "SELECT id FROM dirPath WHERE path = ?", path);
		return id >= 0 ? id : sql(c, "INSERT INTO dirPath (path) VALUES (?)", path);
	}

	/**
	 * Stores a file under its path name (a drive letter is dropped): a local destination appends it,
	 * in plain chunks, to the job's BAK block ({@link CloudBasic#getBakFilePath}, in the top folder)
	 * and records it in the set's chunk index; for the backup server the file is posted, with the BAK
	 * block's new bytes ({@link #sendIndex} sends the index).
	 */
	public synchronized void putFile(String path, File source) throws BackupFileException
	{
		String p = "/" + path.replace('\\', '/').replaceFirst("^[A-Za-z]:", "").replaceFirst("^/+", "");
		int slash = p.lastIndexOf('/');
		long job = Long.parseLong(getJobId().replace("-", ""));
		File index = getIndexFile();
		File bak = new File(getTopDir(), CloudBasic.getBakFilePath(job, 0, 0));
		index.getParentFile().mkdirs();
		bak.getParentFile().mkdirs();
		long start = bak.length();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index.getAbsolutePath()); Statement st = c.createStatement();
				InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(bak, true))
		{
			for (String t : TABLES)
				st.execute("CREATE TABLE IF NOT EXISTS " + t);
			c.setAutoCommit(false);
			long block = sql(c, "SELECT id FROM blockFile WHERE backup_by_job = ? AND dest_id = ?", job, destination.getID());
			if (block < 0)
				block = sql(c, "INSERT INTO blockFile (backup_by_job, block_seq, chunk_no, block_encrypt, shared_block, dest_id) VALUES (?, 0, 0, 0, 0, ?)", job, destination.getID());
			long file = sql(c, "INSERT INTO file (parent_id, name, backup_by_job, backup_in_job, ext_type, type) VALUES (?, ?, ?, ?, '', 1)", dirId(c, slash == 0 ? "/" : p.substring(0, slash)), p.substring(slash + 1), job, job);
			byte[] buf = new byte[CHUNK_SIZE];
			for (int n; (n = in.readNBytes(buf, 0, buf.length)) > 0; )
			{
				long offset = bak.length();
				out.write(buf, 0, n);
				long chunk = sql(c, "INSERT INTO chunk (block_id, offset, length, original_length, crypto, restore_drill_status, restore_drill_status_reason, restore_drill_job) VALUES (?, ?, ?, ?, 0, 0, 0, 0)", block, offset, n, n);
				sql(c, "INSERT INTO fileChunkMap (file_id, chunk_id) VALUES (?, ?)", file, chunk);
			}
			c.commit();
		}
		catch (IOException | SQLException e)
		{
			throw new BackupFileException("Cannot store '" + path + "': " + e.getMessage(), e);
		}
		if (destination instanceof ServerDestination)
		{
			try (RandomAccessFile r = new RandomAccessFile(bak, "r"))
			{
				postFile((ServerDestination) destination, path, Files.readAllBytes(source.toPath()), null);
				byte[] added = new byte[(int) (r.length() - start)];
				r.seek(start);
				r.readFully(added);
				postFile((ServerDestination) destination, CloudBasic.getBakFilePath(job, 0, 0), added, start == 0 ? "1" : "2");
			}
			catch (IOException e)
			{
				throw new BackupFileException("Cannot send '" + path + "': " + e.getMessage(), e);
			}
		}
	}

	/** Sends the set's chunk index to the backup server once the job's files are stored; nothing for a local destination. */
	public synchronized void sendIndex() throws BackupFileException
	{
		File index = destination instanceof ServerDestination ? getIndexFile() : null;
		if (index != null && index.isFile())
		{
			try
			{
				postFile((ServerDestination) destination, backupSet.getID() + "/index/index.db", Files.readAllBytes(index.toPath()), "1");
			}
			catch (IOException e)
			{
				throw new BackupFileException("Cannot send the index: " + e.getMessage(), e);
			}
		}
	}
}
