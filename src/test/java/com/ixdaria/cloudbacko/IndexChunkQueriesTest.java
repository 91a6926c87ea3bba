/*
 * Builds a small SQLite index in a temporary folder and checks the two chunk queries against it.
 * QueryChunkBlockInfoSql turns a block request into ReadRequest rows, and
 * QueryFileChunkBlockInfoSql turns a chunk id or a whole-file data id into RestoreFileRecord rows.
 * Each query object hands out a statement for a request, and that statement runs on the open
 * connection with a backup job name and a set id. releaseStatements is called once a query object
 * is done.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.db.sqlite.filter.Constant;
import com.ixdaria.afc.bfs.db.sqlite.filter.QueryFilter;
import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

public class IndexChunkQueriesTest
{
	@Test
	void chunksOfABlockAndTheFilesUsingAChunkAreReadFromTheIndex(@TempDir File dir) throws Exception
	{
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "index.db")); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE blockFile (id INTEGER, backup_by_job INTEGER, block_seq INTEGER, chunk_no INTEGER, block_encrypt INTEGER, shared_block INTEGER, dest_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, block_id INTEGER, offset INTEGER, length INTEGER, original_length INTEGER, crypto INTEGER, restore_drill_status INTEGER, restore_drill_status_reason INTEGER, restore_drill_job INTEGER)");
			st.execute("CREATE TABLE wholeFileData (id INTEGER, block_id INTEGER, offset INTEGER, length INTEGER, original_length INTEGER, crypto INTEGER, restore_drill_status INTEGER, restore_drill_status_reason INTEGER, restore_drill_job INTEGER)");
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			// Block row 1 is job 100, sequence 3, chunk 0, and is plain. Row 2 has the same job
			// and sequence with chunk 1 and is marked encrypted and shared. Both rows sit on
			// destination 7.
			st.execute("INSERT INTO blockFile VALUES (1, 100, 3, 0, 0, 0, 7), (2, 100, 3, 1, 1, 1, 7)");
			// Chunk 11 is inserted before chunk 10, so the 10, 11 order asserted below comes from
			// the query, not from insertion order.
			st.execute("INSERT INTO chunk VALUES (11, 1, 4096, 500, 1000, 5, 2, 0, 0), (10, 1, 0, 4000, 8192, 5, 0, 0, 0)");
			// Whole-file data 20 belongs to the shared block 2 and carries drill status 9, which
			// reads back as UNKNOWN below.
			st.execute("INSERT INTO wholeFileData VALUES (20, 2, 0, 300, 300, 0, 9, 0, 0)");
			st.execute("INSERT INTO dirPath VALUES (1, '/home/alice')");
			// File 5 has a NULL data_id and reaches its data through fileChunkMap. File 6 points
			// straight at whole-file data 20 and was backed up in job 101.
			st.execute("INSERT INTO file VALUES (5, 1, 'a.txt', 100, 100, '', 1, NULL), (6, 1, 'b.txt', 100, 101, '', 1, 20)");
			st.execute("INSERT INTO fileChunkMap VALUES (5, 11)");

			QueryChunkBlockInfoSql chunks = new QueryChunkBlockInfoSql();
			ChunkRequest block = new ChunkRequest(false, 100, 3, 0);
			List<ReadRequest> rows = chunks.getStatement(block).execute(c, block, "Current", "s1");
			// Chunk ids come back as strings.
			assertEquals(List.of("10", "11"), rows.stream().map(ReadRequest::getChunkId).toList());
			assertEquals(4096, rows.get(1).getOffset());
			assertEquals(500, rows.get(1).getLength());
			// The size is the chunk's original_length (1000), not its stored length (500).
			assertEquals(1000, rows.get(1).getSize());
			// Stored status 2 maps to INVALID_DETECTED.
			assertEquals(Status.INVALID_DETECTED, rows.get(1).getRestoreDrillStatus());

			// A shared request (true) reads the wholeFileData row instead of chunk rows.
			ChunkRequest shared = new ChunkRequest(true, 100, 3, 1);
			ReadRequest whole = chunks.getStatement(shared).execute(c, shared, "Current", "s1").get(0);
			assertTrue(whole.isSharedBlock() && whole.isBlockEncrypt());
			assertEquals(Status.UNKNOWN, whole.getRestoreDrillStatus());
			chunks.releaseStatements();

			// a destination filter adds its condition after the chunk id and binds after it
			QueryFilter onlyDest7 = new QueryFilter()
			{
				public String buildCondition(Constant.TYPE type, Map<String, String> as, boolean and)
				{
					// The alias map gives the name the query uses for blockFile, so the condition
					// fits whatever alias the SQL chose.
					return (and ? " AND " : " ") + as.get("blockFile") + ".dest_id = ?";
				}

				public void bindParameters(Constant.TYPE type, String name, PreparedStatement ps, int index) throws SQLException
				{
					// Binds at the index the query passes in, which follows the chunk id
					// parameter.
					ps.setLong(index, 7);
				}
			};
			QueryFileChunkBlockInfoSql files = new QueryFileChunkBlockInfoSql(onlyDest7);
			// false looks the id up as a chunk through fileChunkMap.
			FileChunkRequest byChunk = new FileChunkRequest(11, false);
			RestoreFileRecord a = files.getStatement(byChunk).execute(c, byChunk, "Current", "s1").get(0);
			// The path is the parent's dirPath joined to the file name.
			assertEquals("/home/alice/a.txt", a.getFilePath());
			// The backup set comes from the execute argument, not from the index.
			assertEquals("s1", a.getBackupSet());
			// true treats the id as whole-file data and matches it against file.data_id, which
			// finds file 6.
			FileChunkRequest byData = new FileChunkRequest(20, true);
			assertEquals(101, files.getStatement(byData).execute(c, byData, "Current", "s1").get(0).getBackupInJob());
			files.releaseStatements();
		}
	}
}
