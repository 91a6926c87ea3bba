package com.ixdaria.cloudbacko;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The chunks of a block that is not shared (chunk table), in ascending offset; placeholders are
 * job, block sequence and chunk number, as in {@link ChunkBlockSharedQuery}.
 */
class ChunkBlockNonSharedQuery extends ChunkBlockInfoStatement<ChunkRequest>
{
	ChunkBlockNonSharedQuery()
	{
		super("SELECT c.id, b.backup_by_job, b.block_seq, c.offset, c.length, c.original_length, c.crypto, b.block_encrypt, b.shared_block, c.restore_drill_status, c.restore_drill_status_reason, c.restore_drill_job FROM chunk c INNER JOIN blockFile b ON b.id = c.block_id WHERE b.backup_by_job = ? AND b.block_seq = ? AND b.chunk_no = ? ORDER BY c.offset ASC");
	}

	@Override
	public void setParameters(PreparedStatement ps, ChunkRequest param) throws SQLException
	{
		int c = 1;
		ps.setLong(c++, param.backupJob);
		ps.setInt(c++, param.blockSeq);
		ps.setInt(c++, param.chunkNo);
	}
}
