/*
 * Builds a BAK file and a SQLite index by hand for one 20-byte file, then reads it through a
 * RandomAccessRestoreStream. The stream is wired through CloudBasic, a FileRestoreSession and a
 * ThrottledRestorer. The file's layout is chunk 10 at positions 0..9, chunk 11 as a 4-byte hole at
 * 10..13, and chunk 12 at 14..19. The reads check that a seek can land in any chunk, that a read
 * stops at a chunk boundary, that holes come back as zeros, that backward seeks work, and that a
 * closed stream returns -1.
 */
package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.RandomAccessRestoreStream;
import com.ixdaria.cloudbacko.RestoreTarget;
import com.ixdaria.cloudbacko.ThrottledRestorer;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

public class RandomAccessRestoreStreamTest
{
	@Test
	void seekReadsFromAnyChunkAndFillsHoles(@TempDir File dir) throws Exception
	{
		// BAK file of block (job 100, seq 1, chunk 0) holds "0123456789" and "abcdef"; the file is
		// "0123456789", a 4-byte hole, then "abcdef"
		File dest = new File(dir, "dest");
		// The BAK path for job 100, sequence 1, chunk 0 matches the single blockFile row inserted
		// below.
		File bak = new File(dest, CloudBasic.getBakFilePath(100, 1, 0));
		bak.getParentFile().mkdirs();
		Files.write(bak.toPath(), "0123456789abcdef".getBytes(StandardCharsets.UTF_8));
		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE blockFile (id INTEGER, backup_by_job INTEGER, block_seq INTEGER, chunk_no INTEGER, block_encrypt INTEGER, shared_block INTEGER, dest_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, block_id INTEGER, offset INTEGER, length INTEGER, original_length INTEGER, crypto INTEGER, restore_drill_status INTEGER, restore_drill_status_reason INTEGER, restore_drill_job INTEGER)");
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			st.execute("INSERT INTO blockFile VALUES (1, 100, 1, 0, 0, 0, 7)");
			// Chunk 11 has stored length 0 but original length 4, so it contributes four zero
			// bytes. Chunk 12 starts at BAK offset 10, right after chunk 10's ten bytes.
			st.execute("INSERT INTO chunk VALUES (10, 1, 0, 10, 10, 0, 0, 0, 0), (11, 1, 0, 0, 4, 0, 0, 0, 0), (12, 1, 10, 6, 6, 0, 0, 0, 0)");
			st.execute("INSERT INTO dirPath VALUES (1, '/data')");
			st.execute("INSERT INTO file VALUES (5, 1, 'f.bin', 100, 100, '', 1, NULL)");
			st.execute("INSERT INTO fileChunkMap VALUES (5, 10), (5, 11), (5, 12)");
		}
		BackupSet set = new BackupSet();
		set.setID("s1");
		LocalDestination local = new LocalDestination();
		// Destination ID "7" matches dest_id 7 in the blockFile row, which is how the block is
		// found on this local folder.
		local.setID("7");
		local.setTopDir(dest.getPath());
		set.getDestinationList().add(local);
		CloudBasic cloud = new CloudBasic("idx1", set, index);
		FileRestoreSession.Log logger = new FileRestoreSession.Log()
		{
			public void debug(String m) { }
			public void info(String m, String f, int t) { }
			public void log(String m) { }
		};
		FileRestoreSession session = new FileRestoreSession(new RestoreJob(set, new RemoteBDB(cloud), "Current", dir), null, Locale.ENGLISH, null,
				new FileRestoreSession.Options(2), new FileRestoreSession.Settings("", dir, List.of("/data")), logger);
		ThrottledRestorer restorer = new ThrottledRestorer(session)
		{
			// The override makes every target restorable, so the reader never skips the file.
			protected boolean shouldRestore(RestoreTarget rt) { return true; }
		};
		RestoreFile file = new RestoreFile();
		file.setFullPath("/data/f.bin");
		file.setType("F");
		file.setLongBackupJob(100);
		file.setOriginalFileSize(20);
		file.setDataLocation("7", "", 0, 3, false, 3, "");
		file.setIndexEntry("idx1", 5, false, false);

		RandomAccessRestoreStream in = new RandomAccessRestoreStream(restorer.getReader(), session, file);
		byte[] b = new byte[20];
		// Position 15 is one byte into chunk 12 (which starts at 14), so the read yields "bcdef",
		// the five bytes up to size 20.
		in.seek(15);
		assertEquals(5, in.read(b, 0, 20));
		assertEquals("bcdef", new String(b, 0, 5, StandardCharsets.UTF_8));
		assertEquals(-1, in.read(b, 0, 20));
		// From 8 the read returns only "89", stopping at the end of chunk 10 although 20 bytes
		// were asked for. The next read then returns the 4-byte hole as zeros.
		in.seek(8);
		assertEquals(2, in.read(b, 0, 20));
		assertEquals("89", new String(b, 0, 2, StandardCharsets.UTF_8));
		assertEquals(4, in.read(b, 0, 20));
		assertArrayEquals(new byte[4], java.util.Arrays.copyOf(b, 4));
		// Seeking back to 3 is allowed after reading further on.
		in.seek(3);
		assertEquals('3', in.read());
		in.close();
		assertEquals(-1, in.read());
		restorer.destroy();
		cloud.close();
	}
}
