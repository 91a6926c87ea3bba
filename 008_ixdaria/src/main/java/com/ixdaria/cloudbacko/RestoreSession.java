package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.db.sqlite.PreparedStatementQuery;
import com.ixdaria.afc.bfs.db.sqlite.StatementProvider;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The index query of version 2 file sources: the chunks of one block of a backup file (all chunk
 * numbers), in block and offset order. One statement is kept until {@link #close()}.
 */
public class RestoreSession extends StatementProvider<ReadRequest, BlockRequest>
{
	private BlockChunksQuery statement = null;

	@Override
	public synchronized PreparedStatementQuery<ReadRequest, BlockRequest> getStatement(BlockRequest requestObj)
	{
		if (statement == null)
			statement = new BlockChunksQuery();
		return statement;
	}

	public synchronized void close()
	{
		if (statement != null)
		{
			statement.close();
			statement = null;
		}
	}

	private static class BlockChunksQuery extends ChunkBlockInfoStatement<BlockRequest>
	{
		BlockChunksQuery()
		{
			super("SELECT c.id, b.backup_by_job, b.block_seq, c.offset, c.length, c.original_length, c.crypto, b.block_encrypt, b.shared_block, c.restore_drill_status, c.restore_drill_status_reason, c.restore_drill_job FROM chunk c INNER JOIN blockFile b ON b.id = c.block_id WHERE b.backup_by_job = ? AND b.block_seq = ? ORDER BY b.chunk_no ASC, c.offset ASC");
		}

		@Override
		public void setParameters(PreparedStatement ps, BlockRequest param) throws SQLException
		{
			ps.setLong(1, param.backupJob);
			ps.setInt(2, param.blockSeq);
		}
	}
}
