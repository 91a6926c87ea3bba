/*
 * Keeps one row per backup file path in the cache database, holding whether it is persistent, its
 * data size, cache use status, reference count and cached byte count. Each SQL statement is built
 * on first use and kept in a CachedStatement field, and dispose drops the table and closes them
 * all. insert and updateStatus commit the current transaction after they run, and find returns
 * null when the path has no row. The UNIQUE constraint on BAK_PATH makes a second insert of the
 * same path fail with an SQLException.
 */
package com.ixdaria.obx.core.restore.file.cdc.cache;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.cloudbacko.CachedStatement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BakFileInfoTable extends CacheTable
{
    /**
     * find reads values by these ordinals. Because ID sits at ordinal 0, BAK_PATH at ordinal 1 is
     * the first JDBC column of the select list, so the select list must follow this enum order
     * starting from BAK_PATH.
     */
    private static enum ENTRY_COLUMNS
    {
        ID,
        BAK_PATH,
        PERSIST,
        DATA_SIZE,
        CACHE_USE_STATUS,  // -1 - Caching
                           // -3 - All cache files deleted
        REF_COUNT,         // If > 0, no evict
        CACHED_SIZE,

        SYNC,

        CONSTRAINT;
    }

    /**
     * Created lazily and volatile so other threads see the cached statement; each is set back to
     * null by dispose.
     */
    private volatile CachedStatement insertStatement = null;
    private volatile CachedStatement deleteStatement = null;
    private volatile CachedStatement selectStatement = null;
    private volatile CachedStatement updateStatement = null;
    private volatile CachedStatement countStatement = null;

    public BakFileInfoTable(CacheDatabase database, String name) throws SQLException
    {
        super(database, name);
        createTable();
    }

    @Override
    protected void dispose() throws SQLException
    {
        // The table is dropped before the statements prepared against it are closed.
        database.dropTable(tableName);

        if(insertStatement != null)
        {
            insertStatement.close();
            insertStatement = null;
        }

        if(deleteStatement != null)
        {
            deleteStatement.close();
            deleteStatement = null;
        }

        if(selectStatement != null)
        {
            selectStatement.close();
            selectStatement = null;
        }

        if (updateStatement != null)
        {
            updateStatement.close();
            updateStatement = null;
        }

        if (countStatement != null)
        {
            countStatement.close();
            countStatement = null;
        }
    }

    private void createTable() throws SQLException
    {
        String ddl = "";
        // ID is auto-assigned and never bound by insert. The DDL column order differs from the
        // enum, which is harmless because every statement names its columns.
        ddl += ENTRY_COLUMNS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        ddl += ENTRY_COLUMNS.BAK_PATH + " STRING NOT NULL, ";
        ddl += ENTRY_COLUMNS.DATA_SIZE + " INTEGER NOT NULL, ";
        ddl += ENTRY_COLUMNS.PERSIST + " BOOLEAN NOT NULL, ";
        ddl += ENTRY_COLUMNS.CACHE_USE_STATUS + " INTEGER NOT NULL, ";
        ddl += ENTRY_COLUMNS.REF_COUNT + " INTEGER NOT NULL, ";
        ddl += ENTRY_COLUMNS.CACHED_SIZE + " INTEGER NOT NULL, ";
        ddl += "CONSTRAINT unique_identifier UNIQUE(";
        ddl += ENTRY_COLUMNS.BAK_PATH + ")";

        database.createTable(tableName, ddl);
    }

    /**
     * Synchronized so building the statement and using it are not interleaved between threads. The
     * six placeholders are bound in the same order as the column list.
     */
    public synchronized void insert(BakFileInfo info) throws SQLException
    {
        if (insertStatement == null)
        {
            StringBuilder strb = new StringBuilder(256);
            strb.append("INSERT INTO ");
            strb.append(tableName);
            strb.append(" (");
            strb.append(ENTRY_COLUMNS.BAK_PATH);
            strb.append(", ");
            strb.append(ENTRY_COLUMNS.PERSIST);
            strb.append(", ");
            strb.append(ENTRY_COLUMNS.DATA_SIZE);
            strb.append(", ");
            strb.append(ENTRY_COLUMNS.CACHE_USE_STATUS);
            strb.append(", ");
            strb.append(ENTRY_COLUMNS.REF_COUNT);
            strb.append(", ");
            strb.append(ENTRY_COLUMNS.CACHED_SIZE);
            strb.append(") VALUES(?,?,?,?,?,?)");
            String sql = strb.toString();
            insertStatement = new CachedStatement(sql);
        }
        CachedStatement cStmt = insertStatement;
        PreparedStatement pstmt = cStmt.prepare(database.getConnection());
        try
        {
            int idx = 1;
            pstmt.setString(idx++, info.getBakPath());
            pstmt.setBoolean(idx++, info.isPersist());
            pstmt.setLong(idx++, info.getDataSize());
            pstmt.setInt(idx++, info.getCacheUseStatus());
            pstmt.setInt(idx++, info.getRefCount());
            pstmt.setLong(idx++, info.getCachedSize());

            pstmt.executeUpdate();
        }
        finally
        {
            // The prepared statement is released even when executeUpdate fails; the commit below
            // runs only on success.
            cStmt.release(pstmt);
        }
        database.commit(database.getTransaction());
    }

    /**
     * Unlike insert and updateStatus this method is not synchronized; CacheManager calls it while
     * holding bakLock.
     */
    public BakFileInfo find(BakFileKey key) throws SQLException
    {
        if (this.selectStatement == null)
        {
            StringBuilder strb = new StringBuilder(256);
            strb.append("SELECT ");
            // Joins enum names from index 1 through CACHED_SIZE, giving the six data columns in
            // enum order.
            strb.append(StringUtil.merge(ENTRY_COLUMNS.values(), ",", 1, ENTRY_COLUMNS.CACHED_SIZE.ordinal()));
            strb.append(" FROM ");
            strb.append(tableName);
            strb.append(" WHERE ");
            strb.append(ENTRY_COLUMNS.BAK_PATH);
            strb.append(" = ?");
            String sql = strb.toString();
            this.selectStatement = new CachedStatement(sql);
        }
        CachedStatement cStmt = this.selectStatement;
        PreparedStatement ps = cStmt.prepare(database.getConnection());
        try
        {
            int idx = 1;
            ps.setString(idx++, key.getBakPath());

            ResultSet rs = ps.executeQuery();
            try
            {
                if (rs.next())
                {
                    return new BakFileInfo(
                            rs.getString(ENTRY_COLUMNS.BAK_PATH.ordinal()),
                            rs.getBoolean(ENTRY_COLUMNS.PERSIST.ordinal()),
                            rs.getLong(ENTRY_COLUMNS.DATA_SIZE.ordinal()),
                            rs.getInt(ENTRY_COLUMNS.CACHE_USE_STATUS.ordinal()),
                            rs.getInt(ENTRY_COLUMNS.REF_COUNT.ordinal()),
                            rs.getLong(ENTRY_COLUMNS.CACHED_SIZE.ordinal())
                    );
                }
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            cStmt.release(ps);
        }
        return null;
    }

    /**
     * Matches rows by BAK_PATH; a path with no row updates nothing and raises no error.
     */
    public synchronized void updateStatus(BakFileKey key, int cacheUseStatus, int refCount, long cacheSize)
            throws SQLException
    {
        if (this.updateStatement == null)
        {
            StringBuilder strb = new StringBuilder(256);
            strb.append("UPDATE ");
            strb.append(tableName);
            strb.append(" SET ");
            strb.append(ENTRY_COLUMNS.CACHE_USE_STATUS);
            strb.append(" = ?");
            strb.append(", ");
            strb.append(ENTRY_COLUMNS.REF_COUNT);
            strb.append(" = ?");
            strb.append(", ");
            strb.append(ENTRY_COLUMNS.CACHED_SIZE);
            strb.append(" = ?");
            strb.append(" WHERE ");
            strb.append(ENTRY_COLUMNS.BAK_PATH);
            strb.append(" = ?");
            String sql = strb.toString();
            this.updateStatement = new CachedStatement(sql);
        }
        CachedStatement cStmt = this.updateStatement;
        PreparedStatement ps = cStmt.prepare(database.getConnection());
        try
        {
            int idx = 1;
            ps.setInt(idx++, cacheUseStatus);                       // 1 CACHE_USE_STATUS
            ps.setInt(idx++, refCount);                             // 2 REF_COUNT
            ps.setLong(idx++, cacheSize);                           // 3 CACHED_SIZE
            ps.setString(idx++, key.getBakPath());                  // 4 BAK_PATH


            ps.executeUpdate();
        }
        finally
        {
            cStmt.release(ps);
        }
        database.commit(database.getTransaction());
    }
}
