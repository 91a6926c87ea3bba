package com.ixdaria.afc.bfs.db.sqlite;

/**
 * A query on the SQLite index of a backup set, run by the cloud file system that holds the index.
 */
public abstract class SqliteQuery
{
}
