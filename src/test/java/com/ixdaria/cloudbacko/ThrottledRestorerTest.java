/*
 * Runs a full file restore from a local destination. A BAK file holds one plain chunk and one GZIP
 * chunk, and a SQLite index maps two files onto these chunks plus an empty chunk.
 * ThrottledRestorer pulls each file chunk by chunk through the session into an output folder. The
 * second file shares the compressed chunk with the first. After destroy, the cache folder is gone
 * and the restorer refuses further work.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSetTask;
import com.ixdaria.obx.core.restore.file.RestoreJob;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

public class ThrottledRestorerTest
{
	@Test
	void filesAreRestoredChunkByChunkFromLocalAndCompressedDataAndSparseRanges(@TempDir File dir) throws Exception
	{
		// BAK file of block (job 100, seq 3, chunk 0): a plain chunk, then a GZIP chunk
		byte[] plain = "plain data, ".getBytes(StandardCharsets.UTF_8);
		// This text is stored compressed, so its stored length (gz.size()) differs from its
		// original length.
		byte[] second = "compressed data after a hole".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) { out.write(second); }
		File dest = new File(dir, "dest");
		// The BAK path is derived from job 100, sequence 3, chunk 0, which matches blockFile row 1
		// below.
		File bak = new File(dest, CloudBasic.getBakFilePath(100, 3, 0));
		bak.getParentFile().mkdirs();
		// The plain bytes start at offset 0, and the GZIP bytes start at plain.length.
		try (FileOutputStream out = new FileOutputStream(bak)) { out.write(plain); out.write(gz.toByteArray()); }

		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE blockFile (id INTEGER, backup_by_job INTEGER, block_seq INTEGER, chunk_no INTEGER, block_encrypt INTEGER, shared_block INTEGER, dest_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, block_id INTEGER, offset INTEGER, length INTEGER, original_length INTEGER, crypto INTEGER, restore_drill_status INTEGER, restore_drill_status_reason INTEGER, restore_drill_job INTEGER)");
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			st.execute("INSERT INTO blockFile VALUES (1, 100, 3, 0, 0, 0, 7)");
			// Chunk 10 is the plain bytes with crypto 0. Chunk 11 has stored length 0 and original
			// length 8 and restores as 8 zero bytes. Chunk 12 is the GZIP bytes at offset
			// plain.length, with crypto 2 and original length second.length.
			st.execute("INSERT INTO chunk VALUES (10, 1, 0, " + plain.length + ", " + plain.length + ", 0, 0, 0, 0), (11, 1, 0, 0, 8, 0, 0, 0, 0), (12, 1, " + plain.length + ", " + gz.size() + ", " + second.length + ", 2, 0, 0, 0)");
			st.execute("INSERT INTO dirPath VALUES (1, '/home/alice')");
			st.execute("INSERT INTO file VALUES (5, 1, 'a.txt', 100, 100, '', 1, NULL), (6, 1, 'b.txt', 100, 100, '', 1, NULL)");
			// a.txt maps to chunks 10, 11 and 12, and b.txt maps to chunk 12 only.
			st.execute("INSERT INTO fileChunkMap VALUES (5, 10), (5, 11), (5, 12), (6, 12)");
		}

		BackupSet set = new BackupSet();
		set.setID("s1");
		LocalDestination local = new LocalDestination();
		// Destination id "7" matches dest_id in blockFile, so the block is read from this folder.
		local.setID("7");
		local.setTopDir(dest.getPath());
		set.getDestinationList().add(local);
		// "idx1" is the same name that task passes to setIndexEntry, which ties the restore files
		// to this index.
		CloudBasic cloud = new CloudBasic("idx1", set, index);
		List<String> log = new ArrayList<String>();
		FileRestoreSession.Log logger = new FileRestoreSession.Log()
		{
			public void debug(String m) { }
			public void info(String m, String f, int t) { }
			// Only log lines are kept, and they become the assertion message if a restore reports
			// an error.
			public void log(String m) { log.add(m); }
		};
		FileRestoreSession session = new FileRestoreSession(new RestoreJob(set, new RemoteBDB(cloud), "Current", dir), null, Locale.ENGLISH, null,
				new FileRestoreSession.Options(2), new FileRestoreSession.Settings("", dir, List.of("/home/alice")), logger);
		ThrottledRestorer restorer = new ThrottledRestorer(session)
		{
			// Restores every target.
			protected boolean shouldRestore(RestoreTarget rt) { return true; }
		};

		File out = new File(dir, "out");
		// The expected size is plain.length + 8 + second.length, the original lengths of the three
		// chunks.
		RestoreFileSetTask a = task(session, cloud, "a.txt", 5, plain.length + 8 + second.length, out);
		restorer.doRestore(a, true);
		assertNull(a.getError(), log.toString());
		ByteArrayOutputStream want = new ByteArrayOutputStream();
		want.write(plain);
		// These 8 zero bytes are the hole that chunk 11 restores.
		want.write(new byte[8]);
		want.write(second);
		assertArrayEquals(want.toByteArray(), Files.readAllBytes(new File(out, "a.txt").toPath()));
		// b.txt shares the compressed chunk that a.txt's download left in the cache
		RestoreFileSetTask b = task(session, cloud, "b.txt", 6, second.length, out);
		restorer.doRestore(b, true);
		assertArrayEquals(second, Files.readAllBytes(new File(out, "b.txt").toPath()));
		// progress counts one file for each completed task.
		assertEquals(2, session.progress.getFileCount());

		restorer.destroy();
		cloud.close();
		// destroy deletes the cache folder under the work folder.
		assertFalse(new File(dir, "_iocache").exists());
		// A destroyed restorer cannot be reused.
		assertThrows(RuntimeException.class, () -> restorer.doRestore(b, true));
	}

	/**
	 * Builds a restore task for one file of job 100 under the backed-up folder. It points at
	 * destination "7" and at the index entry for fileId, and writes to out/name.
	 */
	private static RestoreFileSetTask task(FileRestoreSession session, CloudBasic cloud, String name, long fileId, long size, File out)
	{
		RestoreFile file = new RestoreFile();
		file.setFullPath("/home/alice/" + name);
		file.setType("F");
		file.setLongBackupJob(100);
		file.setOriginalFileSize(size);
		file.setDataLocation("7", "", 0, 3, false, 3, "");
		file.setIndexEntry("idx1", fileId, false, false);
		return new RestoreFileSetTask(session, DownloadFileSet.getInstance(cloud, file), file, new File(out, name));
	}
}
