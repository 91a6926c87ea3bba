/*
 * Caches chunk data for restore streams and dispatches chunk downloads. requestData first answers
 * from the invalid-data table of recorded errors, then from cached data, and otherwise adds the
 * request to a download request list, starting a new task in the four-slot pool or inline.
 * Download tasks report back through markDataDownloadSuccess, markDataDownloadFailed and
 * markDataDownloadFinished. Cache rows and cached bytes are guarded by one read/write lock per
 * size group from lockFor, and the request-list map by its own monitor. destroy tears everything
 * down once; after it, requests get error chunks and the success and failure callbacks return
 * false.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.afc.db.tmp.TemporaryStore;
import com.ixdaria.afc.db.tmp.TemporaryTable;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.ThreadPool;
import com.ixdaria.obx.core.restore.file.RestoreFileSourceSet;
import com.ixdaria.obx.core.restore.file.io.db.tmp.CachedDataByIdParam;
import com.ixdaria.obx.core.restore.file.io.db.tmp.CachedDataByIdQuery;
import com.ixdaria.obx.core.restore.file.io.db.tmp.CachedDataInfo;
import com.ixdaria.obx.core.restore.file.io.db.tmp.FreeCachedDataParam;
import com.ixdaria.obx.core.restore.file.io.db.tmp.FreeCachedDataQuery;
import com.ixdaria.obx.core.restore.file.io.db.tmp.InvalidDataInfo;
import com.ixdaria.obx.core.restore.file.io.db.tmp.IsFileSelectedInfo;
import com.ixdaria.obx.core.restore.file.io.db.tmp.LastCachedDataParam;
import com.ixdaria.obx.core.restore.file.io.db.tmp.LastCachedDataQuery;
import com.ixdaria.obx.core.restore.file.io.download.AbstractDownloadRequest;
import com.ixdaria.obx.core.restore.file.io.download.DownloadHandler;
import com.ixdaria.obx.core.restore.file.io.download.DownloadRequestList;
import com.ixdaria.obx.core.restore.file.io.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RestoreCacheManager implements DownloadHandler
{
	/**
	 * Serializes isFileSelected so that the lookup and the insert of a selection result happen as
	 * one step per file key.
	 */
	private final ReentrantLock selectLock = new ReentrantLock();
	
	/**
	 * One lock per cache size group, created on demand by lockFor.
	 */
	private final Map<Integer, ReentrantReadWriteLock> locksByIndex = new ConcurrentHashMap<Integer, ReentrantReadWriteLock>();
	private final CachedDataByIdQuery chunkIdQuery = new CachedDataByIdQuery();	
	private final FreeCachedDataQuery cacheRefQuery = new FreeCachedDataQuery();	
	private final LastCachedDataQuery cacheOffsetQuery = new LastCachedDataQuery();
	private final RestoreSession restoreSession = new RestoreSession();
	private final QueryChunkBlockInfoSql chunkBlockInfoSql = new QueryChunkBlockInfoSql();

	private final QueryFileChunkBlockInfoSql cloudSource;
	/**
	 * Pool of four download threads. requestData checks the same limit, and both retryable
	 * exceptions wait on this object's monitor.
	 */
	final ThreadPool downloadSlots = new ThreadPool(4);
	/**
	 * Registered request lists, stored under the task name and looked up by the downloader type;
	 * compound updates synchronize on the map itself.
	 */
	final Map<String, DownloadRequestList> activeDownloads = new ConcurrentHashMap<String, DownloadRequestList>();
	private TemporaryTable<InvalidDataInfo> invalidDataTable;
	private TemporaryStore tempStore;
	private TemporaryTable<CachedDataInfo> cachedDataTable;
	private TemporaryTable<IsFileSelectedInfo> isFileSelectedTable;

	private RestoreItemFilter logger;
	private boolean skipPartialFiles;
	private File cacheDir;
	/**
	 * Volatile so that a destroy on one thread is seen by requests and download callbacks running
	 * on other threads.
	 */
	private volatile boolean destroyed = false;
	private CacheStore cacheManager;
	private RestoreFileSourceFactory v2SourceManager = null;
	private SourceManager v3SourceManager = null;
	
	/**
	 * Uses parent/_iocache as the cache directory and deletes any info.rcm left there before the
	 * temporary store opens it, so tracking starts empty. Without a given CacheStore, a file-based
	 * store in the same directory is used. The block database is chosen by the destination id, or
	 * by null when the context has no destination.
	 */
	public RestoreCacheManager(File parent, CacheStore cacheManager, RestoreItemFilter logger, RestoreFileSourceSet context, boolean skipPartialFiles)
	{
		this.cacheDir = new File(parent, "_iocache");
		File infoTable = new File(cacheDir, "info.rcm");
		if (!FileUtil.exists(cacheDir))
		{
			FileUtil.mkdirs(cacheDir);
		}
		else if (FileUtil.exists(infoTable))
		{
			FileUtil.delete(infoTable);
		}
		this.skipPartialFiles = skipPartialFiles;
		this.logger = logger;
		this.cacheManager = (cacheManager != null ? cacheManager : new CacheFileStore(this.cacheDir));
		// Create temporary database to track cache status
		this.tempStore = TemporaryStore.open(infoTable);
		this.invalidDataTable = new TemporaryTable<InvalidDataInfo>(tempStore, InvalidDataInfo.class, true, 32);
		this.cachedDataTable = new TemporaryTable<CachedDataInfo>(tempStore, CachedDataInfo.class, true, 0);
		this.isFileSelectedTable = new TemporaryTable<IsFileSelectedInfo>(tempStore, IsFileSelectedInfo.class, true, 32);
		this.cloudSource = new QueryFileChunkBlockInfoSql(context.restoreJob.getCloudRemoteBDB().getCloudBasic().getBlockDatabase(context.destination != null ? context.destination.getID() : null));
	}
	
	/**
	 * Runs once; later calls return at once. Request lists are closed and the pool is shut down
	 * before the cache store is closed. Each later step has its own try, so one failure is logged
	 * and the rest still run. The cache directory is deleted last.
	 */
	public void destroy()
	{
		if (destroyed)
		{
			return;
		}
		destroyed = true;
		LogPrefix lp = null;
		if (RestoreCacheFlags.debug)
		{
			lp = new LogPrefix(this, "RestoreCacheManager", "destroy");
		}
		try
		{
			synchronized (activeDownloads)
			{
				for (DownloadRequestList dlTask : activeDownloads.values())
				{
					dlTask.close();
				}
				activeDownloads.clear();
				downloadSlots.setShutdown(true);
				downloadSlots.wakeUp(new Object());
			}
		}
		catch (Throwable e)
		{
			logger.logError("Failed to assert the download task", e, lp);
		}
		try
		{
			cacheManager.closeAll();
		}
		catch (Throwable e)
		{
			logger.logError("Failed to destroy the cache manager", e, lp);
		}
		if (v2SourceManager != null)
		{
			try
			{
				v2SourceManager.reset();
				v2SourceManager = null;
			}
			catch (Throwable e)
			{
				logger.logError("Failed to destroy the v2 file source manager", e, lp);
			}
		}
		if (v3SourceManager != null)
		{
			try
			{
				v3SourceManager.closeAll();
				v3SourceManager = null;
			}
			catch (Throwable e)
			{
				logger.logError("Failed to destroy the v3 bak source manager", e, lp);
			}
		}
		try
		{
			invalidDataTable.drop();
		}
		catch (Throwable e)
		{
			logger.logError("Failed to drop the invalid data temporary table", e, lp);
		}
		try
		{
			cachedDataTable.drop();
		}
		catch (Throwable e)
		{
			logger.logMessage("Failed to drop the cached data temporary table", lp);
		}
		try
		{
			isFileSelectedTable.drop();
		}
		catch (Throwable e)
		{
			logger.logError("Failed to drop the is file selected temporary table", e, lp);
		}
		try
		{
			tempStore.close();
		}
		catch (Throwable e)
		{
			logger.logError("Failed to close the temp store", e, lp);
		}
		chunkIdQuery.close();
		cacheRefQuery.close();
		cacheOffsetQuery.close();
		restoreSession.close();
		chunkBlockInfoSql.releaseStatements();
		cloudSource.releaseStatements();
		if (FileUtil.exists(cacheDir))
		{
			FileUtil.deleteTree(cacheDir);
		}
	}
	
	/**
	 * Fills dataQueue for one chunk. Errors and cached data are offered at once; otherwise the
	 * request is queued on a download request list whose task delivers it later. Throws
	 * TooManyTasksException when all four slots are busy and RequestListFinishedException when the
	 * matching list no longer accepts requests; the caller can wait and retry after either.
	 */
	public void requestData(RestoreDownloader task, DataCallback dataQueue) throws CacheException, UnexpectedDataException, RequestListFinishedException, TooManyTasksException, IOException, SQLException
	{
		RestoreFileChunk requestChunk = task.getOwner();
		String chunkId = requestChunk.getChunkId();
		LogPrefix lp = null;
		if (RestoreCacheFlags.debug)
		{
			lp = new LogPrefix(this, "RestoreCacheManager", "requestData");
			logger.logMessage("Chunk '" + chunkId + "'", lp);
		}
		if (destroyed)
		{
			dataQueue.offer(new ErrorChunk(chunkId, requestChunk.getLength(), new DataUnavailableException("Cache Manager is already destroyed")), "requestData - destroy");
			return;
		}
		
		// The lock covers only the table lookups and the cache read. It is released before any
		// download work, so callbacks for the same size group can take it.
		ReentrantReadWriteLock cacheLock = this.lockFor(requestChunk.getLength());
		cacheLock.writeLock().lock();
		try
		{
		InvalidDataInfo invalidData = invalidDataTable.get(new InvalidDataInfo(chunkId));
		if (invalidData != null)
		{
			// Return the error cause recorded for the chunk
			dataQueue.offer(new ErrorChunk(chunkId, requestChunk.getLength(), invalidData.getCause()), "requestData - invalid");
			return;
		}
		CachedDataInfo cachedData = cachedDataTable.query(this.chunkIdQuery, new CachedDataByIdParam(chunkId));
		if (cachedData != null)
		{
			// Copy the data from cached data to the queue
			int cacheGroup = cachedData.getCacheGroup();
			int dataSize = requestChunk.getLength();
			BufferChunk data = dataQueue.getBuffer();
			data.reset(chunkId, dataSize, requestChunk.getDataFlags());
			int size = cacheManager.read(cacheGroup, cachedData.getOffset(), data.getBuffer(), 0, dataSize);
			if (size != dataSize)
			{
				throw new UnexpectedDataException("Un-expected data size");
			}
			// Update the cache reference
			int refCount = cachedData.getRefCount();
			// A count of -1 means unlimited reads and is never decremented. Otherwise each read
			// uses one reference: with refCount 2, the first read stores 1. The second stores 0
			// and also records the chunk as invalid, so any further request is answered from the
			// invalid table before the cached row is consulted.
			if (refCount != -1)
			{
				if (--refCount <= 0)
				{
					if (RestoreCacheFlags.debug)
					{
						this.logger.logMessage("Remove cache chunk '" + chunkId + "' (" + cachedData.getCacheGroup() + ", " + cachedData.getOffset() + ")", lp);
					}
					invalidDataTable.insert(new InvalidDataInfo(chunkId, new DataUnavailableException("Cached data is removed")));
				}
				if (RestoreCacheFlags.debug)
				{
					this.logger.logMessage("Update cached chunk '" + chunkId + "' ref = " + refCount + " (" + cachedData.getCacheGroup() + ", " + cachedData.getOffset() + ")", lp);
				}
				// Update the reference for cached data
				cachedDataTable.update(cachedData, new CachedDataInfo(cachedData, refCount));
			}
			dataQueue.offer("requestData - cache");
			return;
		}
		
		}
		finally
		{
			cacheLock.writeLock().unlock();
		}
		// Add the request to the related request list. If a new task is returned, start the task
		DownloadTask newDlTask = null;
		Object dlTask;
		synchronized (activeDownloads)
		{
			// Request lists are looked up by the downloader's type; a new task is opened only when
			// none is registered.
			String taskKey = task.getType();
			dlTask = activeDownloads.get(taskKey);
			if (dlTask == null)
			{
				// Checked before opening a task, so a fifth concurrent task is never created here;
				// the caller waits and retries.
				if (downloadSlots.getActiveCount() >= 4)
				{
					throw new TooManyTasksException(this, 4, "Too many download tasks are already running (" + downloadSlots.getActiveCount() + ")");
				}
				newDlTask = task.open(!skipPartialFiles, this, logger);
				if (RestoreCacheFlags.debug)
				{
					this.logger.logMessage("Download task '" + newDlTask.getName() + "' created", lp);
				}
				dlTask = newDlTask.getRequestList();
				// Inline tasks are not registered and run on the calling thread below, so later
				// requests cannot join them.
				if (!newDlTask.isInline())
				{
					activeDownloads.put(newDlTask.getName(), (DownloadRequestList)dlTask);
				}
			}
		}
		// The request is added outside the map lock. If a just-created list refuses it, that list
		// is dropped and the call fails hard. If an existing list refuses it, that list has
		// finished, which the caller can wait out and retry.
		if (!((DownloadRequestList)dlTask).addRequest(requestChunk.getBlockRef(), dataQueue))
		{
			if (newDlTask != null)
			{
				synchronized (activeDownloads)
				{
					activeDownloads.remove(newDlTask.getName());
				}
				throw new SourceStateException("[RestoreCacheManager.requestData] Failed to add the request, task '" + newDlTask.getName() + "' , chunk id '" + task.getOwner().getChunkId() + "'");
			}
			throw new RequestListFinishedException(this, task.getType(), "Request List already finished the process '" + task.getType() + "'");
		}
		else if (newDlTask != null)
		{
			if (newDlTask.isInline())
			{
				newDlTask.run();
			}
			else
			{
				this.downloadSlots.execute((Runnable)newDlTask, newDlTask.getName() + "@dataDLTask", false);
			}
		}
	}
	
	/**
	 * Stores downloaded chunk bytes in the cache under the size-group lock and returns true;
	 * returns false only after destroy. A chunk whose reference count is zero or below, and not
	 * -1, is not stored. It is recorded as invalid instead, so later requests for it fail.
	 */
	@Override
	public boolean markDataDownloadSuccess(String requestList, AbstractDownloadRequest entry, BufferChunk data) throws CacheException, IOException, SQLException
	{
		if (destroyed)
		{
			return false;
		}
		LogPrefix lp = null;
		if (RestoreCacheFlags.debug)
		{
			lp = new LogPrefix(this, "RestoreCacheManager", "markDataDownloadSuccess");
		}
		// Exclusive write lock
		ReentrantReadWriteLock lock = this.lockFor(data.getSize());
		lock.writeLock().lock();
		try
		{
			String chunkId = entry.getReadRequest().getChunkId();
			int refCount = entry.getRefCount();
			if (refCount != -1 && refCount <= 0)
			{
				if (RestoreCacheFlags.debug)
				{
				this.logger.logMessage("Not cache chunk '" + chunkId + "' ref = " + refCount + " @" + entry.getTaskName(), lp);
				}
				// Remember the chunk so that other requests are rejected
				invalidDataTable.insert(new InvalidDataInfo(chunkId, new DataUnavailableException("No data reference before cache")));
				return true;
			}
			// The cache row and the write use the buffer capacity, while the lock group came from
			// the data size.
			int dataSize = data.getCapacity();
			// Use matching size within the same group
			CachedDataInfo cachedData = this.cachedDataTable.query(this.cacheRefQuery, new FreeCachedDataParam(dataSize));
			// Cache it and remember the offset
			if (cachedData != null)
			{
				if (RestoreCacheFlags.debug)
				{
					this.logger.logMessage("Caching (F) chunk '" + chunkId + "' ref = " + refCount + " @" + entry.getTaskName() + " (" + dataSize + ", " + cachedData.getOffset() + ")", lp);
				}
				// Reuses the returned row's offset: the bytes there are overwritten, and the row
				// is rewritten with the new chunk id and count.
				cacheManager.write(dataSize, cachedData.getOffset(), data.getBuffer());
				// Update the cached reference
				cachedDataTable.update(cachedData, new CachedDataInfo(chunkId, dataSize, cachedData.getOffset(), refCount));
			}
			else
			{
				// At the end of the cached offset
				CachedDataInfo lastCachedData = this.cachedDataTable.query(this.cacheOffsetQuery, new LastCachedDataParam(dataSize));
				// Appends after the last row of this size. With no such row the offset is 0;
				// otherwise it is the last row's offset plus CacheStore.cacheKey(dataSize).
				long lastOffset = lastCachedData == null ? 0 : lastCachedData.getOffset() + CacheStore.cacheKey(dataSize);
				if (RestoreCacheFlags.debug)
				{
					this.logger.logMessage("Caching (L) chunk '" + chunkId + "' ref = " + refCount + " @" + entry.getTaskName() + " (" + dataSize + ", " + lastOffset + ")", lp);
				}
				cacheManager.write(dataSize, lastOffset, data.getBuffer());
				cachedDataTable.insert(new CachedDataInfo(chunkId, dataSize, lastOffset, refCount));
			}
		}
		finally
		{
			// Exclusive write unlock
			lock.writeLock().unlock();
		}
		return true;
	}
	
	/**
	 * Records the failure cause for the chunk so that requestData answers it with an error chunk
	 * from then on; returns false only after destroy.
	 */
	@Override
	public boolean markDataDownloadFailed(String requestList, AbstractDownloadRequest entry, Throwable cause) throws CacheException
	{
		if (destroyed)
		{
			return false;
		}
		// Exclusive write lock
		ReentrantReadWriteLock lock = this.lockFor(entry.getReadRequest().getSize());
		lock.writeLock().lock();
		try
		{
			ReadRequest request = entry.getReadRequest();
			// Remember the chunk so that other requests are rejected
			invalidDataTable.insert(new InvalidDataInfo(request.getChunkId(), cause));
		}
		finally
		{
			// Exclusive write unlock
			lock.writeLock().unlock();;
		}
		return true;
	}
	
	/**
	 * Unregisters the finished list under the map lock and closes it outside the lock. An unknown
	 * or already removed name is ignored. This runs even after destroy, when the map is already
	 * empty.
	 */
	@Override
	public void markDataDownloadFinished(String requestList)
	{
		LogPrefix lp = null;
		DownloadRequestList completedTask;
		if (RestoreCacheFlags.debug)
		{
			lp = new LogPrefix(this, "RestoreCacheManager", "markDataDownloadFinished");
			this.logger.logMessage("Download task '" + requestList + "' end", lp);
		}
		synchronized (this.activeDownloads)
		{
			completedTask = this.activeDownloads.remove(requestList);
		}
		if (completedTask != null)
		{
			completedTask.close();
		}
	}
	
	/**
	 * Memoizes the selection per file key. A file is selected only if it matches the backup job
	 * and passes the filter. Both true and false results are stored, so the filter runs at most
	 * once per key while the table exists.
	 */
	@Override
	public boolean isFileSelected(RestoreFileRecord fi, CloudBasic pluginCloud)
	{
		this.selectLock.lock();
		try
		{
			// Detect if the file is selected
			IsFileSelectedInfo selectedInfo = this.isFileSelectedTable.get(new IsFileSelectedInfo(fi.getFileKey()));
			boolean selected;
			if (selectedInfo != null)
			{
				selected = selectedInfo.isSelected();
			}
			else
			{
				selected = this.logger.matchesBackupJob(fi, pluginCloud);
				if (selected)
				{
					selected = this.logger.isSelected(fi);
				}
				this.isFileSelectedTable.insert(new IsFileSelectedInfo(fi.getFileKey(), selected));
			}
			return selected;
		}
		finally
		{
			// Release the selection lock
			this.selectLock.unlock();
		}
	}

	@Override
	public QueryFileChunkBlockInfoSql getCloudSource()
	{
		return this.cloudSource;
	}
	
	protected RestoreItemFilter getLogger()
	{
		return this.logger;
	}
	
	/**
	 * Created on first use and reset in destroy; it shares restoreSession across all v2 downloads.
	 */
	protected RestoreFileSourceFactory getV2SourceManager()
	{
		if (v2SourceManager == null)
		{
			v2SourceManager = new RestoreFileSourceFactory(restoreSession, logger, isV3Enabled());
		}
		return v2SourceManager;
	}
	
	/**
	 * Created on first use and closed in destroy.
	 */
	protected SourceManager getV3SourceManager()
	{
		if (v3SourceManager == null)
		{
			v3SourceManager = new SourceManager(chunkBlockInfoSql, logger, isV3Enabled());
		}
		return v3SourceManager;
	}
	
	/**
	 * Returns the skipSourceRead flag, which is passed to both source managers and turns off
	 * checksum checking in RestoreStream.
	 */
	protected boolean isV3Enabled()
	{
		return RestoreCacheFlags.skipSourceRead;
	}
	
	/**
	 * Returns the skipStreamRequest flag, which RestoreStream uses to skip fetching chunk data.
	 */
	protected boolean isSkipChecksum()
	{
		return RestoreCacheFlags.skipStreamRequest;
	}
	
	/**
	 * Maps a size to its group with CacheStore.validGroupSize, whose CacheException propagates
	 * before any lock exists, and returns the single lock for that group. The map monitor keeps
	 * two callers from creating different locks for one group.
	 */
	private ReentrantReadWriteLock lockFor(int size) throws CacheException
	{
		synchronized (this.locksByIndex)
		{
			int validGroup = CacheStore.validGroupSize(size);
			ReentrantReadWriteLock group = this.locksByIndex.get(validGroup);
			if (group == null)
			{
				group = new ReentrantReadWriteLock();
				this.locksByIndex.put(validGroup, group);
			}
			return group;
		}
	}
}
