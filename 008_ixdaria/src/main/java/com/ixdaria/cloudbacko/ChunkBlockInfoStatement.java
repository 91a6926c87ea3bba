package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.db.sqlite.PreparedStatementQuery;
import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants;

import org.apache.commons.lang3.ArrayUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A query for the chunks of a block. Its columns are, in order: id, backup job, block sequence,
 * offset, length, original length, crypto, block encrypt, shared block, restore drill status,
 * reason and job; each row becomes a {@link ReadRequest}. A status ordinal unknown here reads as
 * UNKNOWN.
 */
abstract class ChunkBlockInfoStatement<P> extends PreparedStatementQuery<ReadRequest, P> implements IRestoreDrillConstants
{
	ChunkBlockInfoStatement(String query)
	{
		super(query);
	}

	@Override
	public ReadRequest readRow(ResultSet rs, String backupJob, String backupSet) throws SQLException
	{
		int c = 1;
		return new ReadRequest(rs.getLong(c++), rs.getLong(c++), rs.getInt(c++), rs.getLong(c++), rs.getInt(c++), rs.getInt(c++), rs.getLong(c++), rs.getBoolean(c++), rs.getBoolean(c++),
				ArrayUtils.get(STATUS_VALUES, rs.getInt(c++), Status.UNKNOWN), ArrayUtils.get(STATUS_REASON_VALUES, rs.getInt(c++), StatusReason.UNKNOWN), rs.getLong(c++));
	}
}
