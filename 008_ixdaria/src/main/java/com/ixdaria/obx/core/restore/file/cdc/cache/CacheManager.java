/*
 * Keeps an on-disk cache of chunks from backup files: numbered .cc files in a _cache directory,
 * plus a temporary database with chunk and bak tables. acquire hands out a handle. It reuses a
 * live entry by raising its refCount; otherwise it evicts other entries while the cache is over
 * the policy limit, checks that it may allocate, and writes a row with status -1 and refCount 1.
 * apply records each new chunk and adds its size to both the row and usedSize. finish lowers
 * refCount and either marks the entry ready or deletes a failed fill. Locks nest bakLock outside
 * chunkLock; dbLock guards creating the database.
 */
package com.ixdaria.obx.core.restore.file.cdc.cache;

import com.ixdaria.obc.BackupFileSystem;
import com.ixdaria.afc.db.tmp.TempDatabase;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obx.core.restore.file.cdc.CacheFileTracker;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class CacheManager
{
    /**
     * In debug mode close keeps info.db and deletes only the other cache files.
     */
    private static final boolean debug = "true".equalsIgnoreCase(System.getProperty("CacheManager.debug"));

    private final String infoDbName = "info.db";
    private final String cacheDirName = "_cache";
    private final String cacheFileSuffix = ".cc";

    private final Object dbLock = new Object();

    final Object chunkLock = new Object();

    final Object bakLock = new Object();

    private File cacheDir;

    EvictionPolicy evictionPolicy;

    CacheFileTracker fileTracker;

    private CacheDatabase database;

    ChunkInfoTable chunkInfoTable;

    BakFileInfoTable bakFileInfoTable;

    /**
     * Touched only in the synchronized nextCacheFilePath, so names run 0.cc, 1.cc and so on within
     * this instance.
     */
    private long fileCounter = 0;

    /**
     * In-memory byte total changed only through addUsage and passed to the eviction policy; it is
     * not read back from the database.
     */
    private volatile long usedSize = 0;

    /**
     * Any existing _cache directory is wiped, so nothing cached survives from an earlier instance.
     * Tables are not created here; acquire creates them on first use.
     */
    public CacheManager(File cacheParent, int capacity, EvictionPolicy evictionPolicy)
    {
        this.cacheDir = new File(cacheParent, cacheDirName);
        if (FileUtil.exists(this.cacheDir))
        {
            FileUtil.deleteTree(this.cacheDir);
        }
        FileUtil.mkdirs(this.cacheDir);

        this.evictionPolicy = evictionPolicy != null ? evictionPolicy : new DefaultEvictionPolicy();

        fileTracker = new CacheFileTracker(capacity, false);
    }

    /**
     * Each step has its own try so one failure does not stop the rest. Tables close first, then
     * the database, then the cache files are released and deleted, and finally the tracker is
     * closed.
     */
    public void close()
    {
        try
        {
            synchronized (chunkLock)
            {
                if (chunkInfoTable != null)
                {
                    chunkInfoTable.close();
                    chunkInfoTable = null;
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        try
        {
            synchronized (bakLock)
            {
                if (bakFileInfoTable != null)
                {
                    bakFileInfoTable.close();
                    bakFileInfoTable = null;
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        try
        {
            synchronized (dbLock)
            {
                if (database != null)
                {
                    database.close();
                    database = null;
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        try
        {
            if (FileUtil.exists(cacheDir))
            {
                // Files are released in the tracker before they are deleted.
                fileTracker.releaseAll(cacheDir.getAbsolutePath());
                if (debug)
                {
                    File[] cFiles = cacheDir.listFiles();
                    if (cFiles != null)
                    {
                        for (File cf : cFiles)
                        {
                            if (!cf.getPath().endsWith(infoDbName)) FileUtil.delete(cf);
                        }
                    }
                }
                else
                {
                    FileUtil.deleteTree(cacheDir);
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        try
        {
            if (fileTracker != null)
            {
                fileTracker.close();
                fileTracker = null;
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Safe to call more than once, since each part is created only while still null; a leftover
     * info.db is deleted before the database is opened.
     */
    final void initTables() throws SQLException
    {
        synchronized (dbLock)
        {
            if (database == null)
            {
                if (debug)
                {
                    System.out.println("Enable cache with '" + cacheDir.getAbsolutePath() + "'");
                }

                File dbFile = new File(cacheDir, infoDbName);
                if (FileUtil.exists(dbFile))
                {
                    FileUtil.delete(dbFile);
                }
                else
                {
                    File parentFile = dbFile.getParentFile();
                    if (!FileUtil.exists(parentFile)) FileUtil.mkdirs(parentFile);
                }
                TempDatabase db = TempDatabase.open(dbFile, true);
                database = new CacheDatabase(db, debug);
            }
        }

        synchronized (chunkLock)
        {
            if (this.chunkInfoTable == null)
            {
                this.chunkInfoTable = new ChunkInfoTable(database, "chunk");
            }
        }

        synchronized (bakLock)
        {
            if (this.bakFileInfoTable == null)
            {
                this.bakFileInfoTable = new BakFileInfoTable(database, "bak");
            }
        }
    }

    protected abstract boolean canCache(BackupFileSystem bfs);

    final synchronized String nextCacheFilePath()
    {
        // With the counter at 7 this returns the absolute path of 7.cc and moves the counter to 8.
        return new File(cacheDir, fileCounter++ + cacheFileSuffix).getAbsolutePath();
    }

    /**
     * Persistent, referenced and already evicted entries are skipped. Otherwise every cached chunk
     * for that backup path is deleted with its chunk row, not just chunkInfo's. A row is marked only
     * if some bytes were freed. The row then gets status -3 and cached size 0, and its refCount is kept.
     */
    private synchronized boolean evictEntry(ChunkInfo chunkInfo, BakFileInfo bakFileInfo) throws Exception
    {
        if (bakFileInfo == null || bakFileInfo.isPersist() || bakFileInfo.getRefCount() > 0 || bakFileInfo.isEvicted())
        {
            return false;
        }

        int evictedSize = 0;
        ChunkIterator it = chunkInfoTable.findChunks(bakFileInfo.getBakPath());
        try
        {
            while (it.hasNext())
            {
                ChunkInfo info = it.next();
                String path = info.getCachePath();
                // An empty or null cache path means the chunk has no file, so it adds nothing to
                // the freed size.
                File file = path == null || "".equals(path) ? null : new File(path);
                if (file != null)
                {
                    fileTracker.release(path, -1);

                    if (FileUtil.exists(file))
                    {
                        FileUtil.delete(file);
                    }

                    // The chunk's size counts as freed even when its file was already gone from
                    // disk.
                    evictedSize += info.getSize();
                }
            }
        }
        finally
        {
            it.close();
        }

        if (evictedSize == 0)
        {
            return false;
        }

        if (debug) System.out.println(" Clean up cache: " + chunkInfo.toString() + ", " + bakFileInfo.toString() + ", " + evictedSize);

        // Update cache used size
        addUsage(-evictedSize);

        // Mark as deleted in db
        deleteChunks(bakFileInfo.getBakPath());
        bakFileInfoTable.updateStatus(bakFileInfo.getKey(), -3, bakFileInfo.getRefCount(), 0);

        return true;
    }

    /**
     * The whole method runs under bakLock; evictEntry additionally takes this object's monitor.
     */
    public CacheHandle acquire(String fullPath, long fileSize, boolean persist) throws Exception
    {
        synchronized (bakLock)
        {
            BakFileInfo fileInfo = null;

            // Reuse an existing cache entry if possible
            if (bakFileInfoTable != null)
            {
                BakFileKey fileKey = new BakFileKey(fullPath);
                fileInfo = bakFileInfoTable.find(fileKey);
                // Only a live entry is reused; an evicted row falls through to eviction and is
                // reset further down.
                if (fileInfo != null && !fileInfo.isEvicted())
                {
                    bakFileInfoTable.updateStatus(fileKey, fileInfo.getCacheUseStatus(), fileInfo.getRefCount() + 1, fileInfo.getCachedSize());
                    return new ExistingCacheHandle(this, fileKey);
                }

                // Evict old entries before adding a new one
                if (evictionPolicy.isEnabled())
                {
                    // Walks every cached chunk, looks up its backup row and evicts it, stopping
                    // once usage drops under the limit. Chunks of a path that is already evicted
                    // are skipped because evictEntry returns false for them.
                    if (evictionPolicy.isOverLimit(cacheDir, usedSize))
                    {
                        synchronized (chunkLock)
                        {
                            ChunkCursor cursor = this.chunkInfoTable.listChunks();
                            try
                            {
                                while (cursor.hasNext())
                                {
                                    ChunkInfo info = cursor.next();
                                    BakFileInfo bakFileInfo = bakFileInfoTable.find(new BakFileKey(info.getBakPath()));
                                    if (evictEntry(info, bakFileInfo))
                                    {
                                        // Finish eviction when no need to clean
                                        if (!evictionPolicy.isOverLimit(cacheDir, usedSize)) break;
                                    }
                                }
                            }
                            finally
                            {
                                cursor.close();
                            }
                        }
                    }
                }
            }

            // A null result tells the caller not to cache this file.
            if (!evictionPolicy.canAllocate(cacheDir, usedSize, persist))
            {
                return null;
            }

            // Before the first initTables call the reuse and eviction block above is skipped,
            // since the bak table does not exist yet.
            if (bakFileInfoTable == null)
            {
                initTables();
            }

            // A new path gets status -1, refCount 1 and cached size 0. An evicted row is reset to
            // status -1 with cached size 0, and its refCount is raised by one.
            if (fileInfo == null)
            {
                fileInfo = new BakFileInfo(
                        fullPath, persist, fileSize, -1, 1, 0
                );
                bakFileInfoTable.insert(fileInfo);
            }
            else
            {
                bakFileInfoTable.updateStatus(fileInfo.getKey(), -1, fileInfo.getRefCount() + 1, 0);
            }

            return new NewCacheHandle(this, fileInfo.getKey());
        }
    }

    /** Drops the chunk rows of a BAK file whose cache files were deleted, so a refill is counted alone. */
    private void deleteChunks(String bakPath) throws SQLException
    {
        try (PreparedStatement ps = database.getConnection().prepareStatement("DELETE FROM " + chunkInfoTable.tableName + " WHERE BAK_PATH = ?"))
        {
            ps.setString(1, bakPath);
            ps.executeUpdate();
        }
        database.commit(database.getTransaction());
    }

    /**
     * Synchronized so concurrent increments and decrements of usedSize are not lost.
     */
    private synchronized void addUsage(long size)
    {
        this.usedSize += size;
    }

    /** What a cache entry adds to the cache: one captured chunk. */
    public static class Changes
    {
        final ChunkInfo chunk;

        public Changes(ChunkInfo chunk)
        {
            this.chunk = chunk;
        }
    }

    /**
     * Takes bakLock then chunkLock, the same order acquire uses, so the two never wait on each
     * other in opposite order. The chunk row and usedSize always change; the bak row is updated
     * only if it still exists.
     */
    final void apply(BakFileKey key, Changes changes) throws SQLException
    {
        synchronized (bakLock)
        {
            synchronized (chunkLock)
            {
                chunkInfoTable.insert(changes.chunk);
            }
            BakFileInfo info = bakFileInfoTable.find(key);
            if (info != null)
            {
                bakFileInfoTable.updateStatus(key, info.getCacheUseStatus(), info.getRefCount(), info.getCachedSize() + changes.chunk.getSize());
            }
            addUsage(changes.chunk.getSize());
        }
    }

    final ChunkInfo findChunk(String bakPath, long chunkId) throws SQLException
    {
        synchronized (chunkLock)
        {
            // Returns null before the tables exist instead of failing.
            return chunkInfoTable == null ? null : chunkInfoTable.find(bakPath, chunkId);
        }
    }

    final CacheState getCacheState(BakFileKey key) throws SQLException
    {
        synchronized (bakLock)
        {
            // A path with no row, or no table yet, is reported as EVICTED.
            BakFileInfo info = bakFileInfoTable == null ? null : bakFileInfoTable.find(key);
            return new CacheState(info == null ? BakFileInfo.EVICTED : info.getCacheUseStatus());
        }
    }

    /**
     * Ends a task's use of a cached BAK file. The filling task marks it ready, or on failure
     * deletes what it cached so waiting tasks read the source instead.
     */
    final void finish(BakFileKey key, boolean filling, boolean ok) throws Exception
    {
        synchronized (bakLock)
        {
            BakFileInfo info = bakFileInfoTable.find(key);
            if (info == null)
            {
                return;
            }
            // refCount never drops below 0, even on an extra finish.
            int refCount = Math.max(0, info.getRefCount() - 1);
            // Readers keep the current status. A successful filler sets READY, and in both cases
            // the cached size is kept.
            if (!filling || ok)
            {
                bakFileInfoTable.updateStatus(key, filling ? BakFileInfo.READY : info.getCacheUseStatus(), refCount, info.getCachedSize());
                return;
            }
            // A failed fill deletes every cached file and chunk row of the path, so waiting tasks
            // find nothing cached.
            synchronized (chunkLock)
            {
                ChunkIterator it = chunkInfoTable.findChunks(key.getBakPath());
                try
                {
                    while (it.hasNext())
                    {
                        ChunkInfo c = it.next();
                        String path = c.getCachePath();
                        if (path == null || "".equals(path)) continue;
                        fileTracker.release(path, -1);
                        FileUtil.delete(new File(path));
                    }
                }
                finally
                {
                    it.close();
                }
                deleteChunks(key.getBakPath());
            }
            // usedSize loses the row's recorded cached size, and the row is then marked EVICTED
            // with size 0.
            addUsage(-info.getCachedSize());
            bakFileInfoTable.updateStatus(key, BakFileInfo.EVICTED, refCount, 0);
        }
    }
}
