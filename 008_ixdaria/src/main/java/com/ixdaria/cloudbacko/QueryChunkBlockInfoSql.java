/*
 * Lazily creates and caches one chunk-block query of each kind, shared and non-shared, and returns
 * whichever one matches the request's shared flag. releaseStatements closes both and clears the
 * fields, so the next request builds fresh ones.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.db.sqlite.PreparedStatementQuery;
import com.ixdaria.afc.bfs.db.sqlite.StatementProvider;

public class QueryChunkBlockInfoSql extends StatementProvider<ReadRequest, ChunkRequest>
{
	private ChunkBlockSharedQuery shareStatement = null;

	private ChunkBlockNonSharedQuery nonShareStatement = null;

	public void releaseStatements()
	{
		if (this.shareStatement != null)
		{
			this.shareStatement.close();
			this.shareStatement = null;
		}
		if (this.nonShareStatement != null)
		{
			this.nonShareStatement.close();
			this.nonShareStatement = null;
		}
	}


	@Override
	public PreparedStatementQuery<ReadRequest, ChunkRequest> getStatement(ChunkRequest requestObj)
	{
		// Only the shared flag picks the statement; the request's job, block and chunk values are
		// bound later by setParameters.
		if (requestObj.shared)
		{
			if (this.shareStatement == null)
				this.shareStatement = new ChunkBlockSharedQuery();
			return this.shareStatement;
		}

		if (this.nonShareStatement == null)
			this.nonShareStatement = new ChunkBlockNonSharedQuery();
		return this.nonShareStatement;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[QueryChunkBlockInfoSQL.V3Statement] ");
		// Reports "PreparedStatement is null" only when neither statement has been built yet or
		// both have been released.
		if ((this.shareStatement == null) && (this.nonShareStatement == null))
		{
			sb.append("PreparedStatement is null");
		}
		else
		{
			if (this.shareStatement != null)
			{
				sb.append("[pspV3Share] ");
				sb.append(this.shareStatement.toString());
			}
			if (this.nonShareStatement != null)
			{
				sb.append("[pspV3NotShare] ");
				sb.append(this.nonShareStatement.toString());
			}
		}
		return sb.toString();
	}
}
