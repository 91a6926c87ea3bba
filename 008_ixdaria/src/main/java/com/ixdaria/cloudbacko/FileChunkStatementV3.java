/*
 * Builds a prepared query that, given a chunk id, lists every file mapped to that chunk through
 * the file-to-chunk map, with the chunk's block and the file's directory path. It returns each row
 * as a RestoreFileRecord. An optional QueryFilter adds conditions when the query is created and
 * binds its values after the chunk id.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.db.sqlite.PreparedStatementQuery;
import com.ixdaria.afc.bfs.db.sqlite.filter.Constant;
import com.ixdaria.afc.bfs.db.sqlite.filter.QueryFilter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

class FileChunkStatementV3 extends PreparedStatementQuery<RestoreFileRecord, FileChunkRequest>
{
	private final Constant.TYPE fileType;

	private final QueryFilter filter;

	static FileChunkStatementV3 create(QueryFilter filter)
	{
		// The query has one placeholder, the chunk id, unless a filter appends more.
		String query = "SELECT f.id, dp.path, f.name, f.backup_by_job, f.backup_in_job, f.ext_type, f.type FROM fileChunkMap m INNER JOIN chunk c ON c.id = m.chunk_id INNER JOIN blockFile b ON b.id = c.block_id INNER JOIN file f ON f.id = m.file_id INNER JOIN dirPath dp on dp.id = f.parent_id WHERE m.chunk_id = ?";
		Constant.TYPE type = Constant.TYPE.FILE;
		if (filter != null)
		{
			// Gives the filter the alias of each of the five joined tables, so its conditions use
			// the same names as this query.
			HashMap<String, String> subQueryAs = new HashMap<String, String>();
			subQueryAs.put("fileChunkMap", "m");
			subQueryAs.put("chunk", "c");
			subQueryAs.put("blockFile", "b");
			subQueryAs.put("file", "f");
			subQueryAs.put("dirPath", "dp");
			query = query + filter.buildCondition(type, subQueryAs, true);
		}
		return new FileChunkStatementV3(query, type, filter);
	}

	private FileChunkStatementV3(String query, Constant.TYPE type, QueryFilter filter)
	{
		super(query);
		this.fileType = type;
		this.filter = filter;
	}

	@Override
	public void setParameters(PreparedStatement ps, FileChunkRequest param)
		throws SQLException
	{
		int c = 1;
		// The chunk id is parameter 1, and filter values start at index 2.
		ps.setLong(c++, param.id);
		if (this.filter != null)
		{
			this.filter.bindParameters(this.fileType, "V3PreparedStatementPool", ps, c);
		}
	}

	@Override
	public RestoreFileRecord readRow(ResultSet rs, String backupJob, String backupSet)
		throws SQLException
	{
		int c = 1;
		// Column order must match the SELECT list, because values are read by position from 1 to
		// 7.
		return new RestoreFileRecord(backupJob, backupSet, rs.getLong(c++), rs.getString(c++), rs.getString(c++), rs.getLong(c++), rs.getLong(c++), rs.getString(c++), rs.getByte(c++));
	}
}
