/*
 * Supplies the fixed query that lists the data records of one chunk of one block, each joined to
 * its block row and ordered by offset. It binds the three keys of a chunk request into that query.
 */
package com.ixdaria.cloudbacko;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class ChunkBlockSharedQuery extends ChunkBlockInfoStatement<ChunkRequest>
{
	ChunkBlockSharedQuery()
	{
		super("SELECT d.id, b.backup_by_job, b.block_seq, d.offset, d.length, d.original_length, d.crypto, b.block_encrypt, b.shared_block, d.restore_drill_status, d.restore_drill_status_reason, d.restore_drill_job FROM wholeFileData d INNER JOIN blockFile b ON b.id = d.block_id WHERE b.backup_by_job = ? AND b.block_seq = ? AND b.chunk_no = ? ORDER BY d.offset ASC");
	}

	@Override
	public void setParameters(PreparedStatement ps, ChunkRequest param)
			throws SQLException
	{
		// The bind order must follow the placeholders: job first, then block sequence, then chunk
		// number.
		int c = 1;
		ps.setLong(c++, param.backupJob);
		ps.setInt(c++, param.blockSeq);
		ps.setInt(c++, param.chunkNo);
	}
}
