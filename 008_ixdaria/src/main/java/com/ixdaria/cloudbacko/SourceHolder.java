package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.db.sqlite.SqliteQuery;

/**
 * Holds the constructor parameters common to all source factories:
 *  - source: the query handed to the created sources.
 *  - context: logging facility for the subclasses.
 *  - dummy: when true, memory based dummy sources are created and no data is read from the backup files.
 * S: type of the source query.
 */
public abstract class SourceHolder<S extends SqliteQuery>
{
	/**
	 * Kept as given; subclasses read these protected fields directly whenever they create a
	 * source.
	 */
	protected S source;
	protected RestoreLogger context;
	protected boolean dummy;

	protected SourceHolder(S source, RestoreLogger context, boolean dummy)
	{
		this.source = source;
		this.context = context;
		this.dummy = dummy;
	}
}
