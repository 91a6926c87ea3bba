/*
 * Supplies the file-level chunk lookup statements: the shared-data query or the chunk-map query,
 * chosen per request by its shared flag. Each is built once with the filter given at construction
 * and reused until releaseStatements closes it. Clearing the fields after closing lets the next
 * getStatement build a new statement.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.db.sqlite.PreparedStatementQuery;
import com.ixdaria.afc.bfs.db.sqlite.StatementProvider;
import com.ixdaria.afc.bfs.db.sqlite.filter.QueryFilter;

public class QueryFileChunkBlockInfoSql extends StatementProvider<RestoreFileRecord, FileChunkRequest>
{
	private FileChunkStatementV3 fileStatementV3;

	private FileChunkStatementShare fileStatementShare;

	/**
	 * Fixed for the life of this provider, and written into the SQL when each statement is first
	 * created.
	 */
	private QueryFilter filter;

	public QueryFileChunkBlockInfoSql(QueryFilter filter)
	{
		this.fileStatementV3 = null;
		this.fileStatementShare = null;

		this.filter = filter;
	}

	public void releaseStatements()
	{
		if (this.fileStatementV3 != null)
		{
			this.fileStatementV3.close();
			this.fileStatementV3 = null;
		}
		if (this.fileStatementShare != null)
		{
			this.fileStatementShare.close();
			this.fileStatementShare = null;
		}
	}

	@Override
	public PreparedStatementQuery<RestoreFileRecord, FileChunkRequest> getStatement(FileChunkRequest requestObj)
	{
		// Creation and return happen under the instance lock, so concurrent first requests of one
		// kind get a single shared statement.
		synchronized (this)
		{
			if (requestObj.shared)
			{
				if (this.fileStatementShare == null)
				{
					this.fileStatementShare = FileChunkStatementShare.create(this.filter);
				}
				return this.fileStatementShare;
			}

			if (this.fileStatementV3 == null)
			{
				this.fileStatementV3 = FileChunkStatementV3.create(this.filter);
			}
			return this.fileStatementV3;
		}
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[QueryFileChunkBlockInfoSQL.Statement] ");
		// "PreparedStatement is null" means neither kind has been built since construction or
		// since the last release.
		if ((this.fileStatementV3 == null) && (this.fileStatementShare == null))
		{
			sb.append("PreparedStatement is null");
		}
		else
		{
			if (this.fileStatementV3 != null)
			{
				sb.append("[pspV3] ");
				sb.append(this.fileStatementV3.toString());
			}
			if (this.fileStatementShare != null)
			{
				sb.append("[pspV3Share] ");
				sb.append(this.fileStatementShare.toString());
			}
		}
		return sb.toString();
	}
}
