/*
 * Restores the data of backup entries into restore files, optionally through a chunk cache. run
 * first checks or waits on the cache handle via shouldProcess. It then either writes the single
 * chunk of a bound RestoreTarget or walks every entry of the source, resolving each chunk to a
 * backup file and a restore file and writing matching chunks at their offsets. One DataBuffer is
 * reset per entry, so the entry's bytes can be loaded once, from the source or a cache reader, and
 * reused for every chunk. Cache changes are applied per entry, committed at the end or rolled back
 * on any failure, and the source is closed on every path.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BakEntryIterator;
import com.ixdaria.afc.bfs.BakFile;
import com.ixdaria.afc.bfs.BaseFile;
import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.FileChunkIterator;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.cloudbacko.ErrorFormatter;
import com.ixdaria.obx.core.CoreResources;
import com.ixdaria.obx.core.restore.file.ReadContext;
import com.ixdaria.obx.core.restore.file.cdc.cache.BakFileInfo;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheEntry;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheHandle;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheManager;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheReader;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheState;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheWriter;
import com.ixdaria.obx.core.restore.file.cdc.cache.ExistingCacheHandle;
import com.ixdaria.obx.core.restore.file.cdc.cache.LookupCache;
import com.ixdaria.obx.core.restore.file.cdc.cache.NewCacheHandle;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreOutput;
import com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource;
import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * <b>Description</b>:<br>
 * Restores the chunks of a bak file to their restore files.
 */
public class BakFileRestoreTask implements com.ixdaria.afc.util.CancellableTask
{
	/**
	 * Volatile so that a cancel() from another thread is seen by the loops in run, processChunks
	 * and shouldProcess.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Supplies every hook this task relies on: chunk iteration, file lookup, filtering, matching,
	 * outputs and error reporting.
	 */
	private BaseBakFileRestorer restorer;
	private AbstractSource source;
	/**
	 * When set, the task is bound to one restore file and chunk. Errors deactivate it, and
	 * matching is then limited to it.
	 */
	private RestoreTarget target;
	
	// Cache support
	private LookupCache<RestoreFile> restoreFileCache;
	/**
	 * Both lookup caches are optional and keyed by getFileKey; when one is null, every lookup of
	 * that kind goes to the restorer.
	 */
	private LookupCache<BakFile> bakFileCache;
	/**
	 * Null means no cache. A NewCacheHandle means this task fills the cache; an
	 * ExistingCacheHandle makes shouldProcess wait until the cache is ready.
	 */
	private CacheHandle cacheHandle;
	
	protected BakFileRestoreTask(BaseBakFileRestorer pRestorer, AbstractSource pSource,
								 RestoreTarget pTarget, CacheHandle pCacheHandle,
								 LookupCache<BakFile> pBakFileCache, LookupCache<RestoreFile> pRestoreFileCache)
	{
		restorer = pRestorer;
		source = pSource;
		target = pTarget;
		
		cacheHandle = pCacheHandle;
		bakFileCache = pBakFileCache;
		restoreFileCache = pRestoreFileCache;
	}
	
	@Override
	public void cancel()
	{
		cancelled = true;
	}

    private boolean isCancelled()
    {
        // Also stops the task when the restorer as a whole is interrupted, not only after
        // cancel().
        return cancelled || restorer.isInterrupted();
    }
    
    @Override
    public void run()
    {
        if (restorer.isDebug())
        {
        	restorer.log("[" + hashCode() + "][BakFileRestoreTask.run] [src = " + source.getSourceName() + "]");
        }
        
    	try
    	{
    		// False only when the target is already inactive; nothing is restored then, but the
    		// cache handle is still committed.
    		if (shouldProcess())
    		{
	    		DataBuffer buffer = new DataBuffer();
	    		
	    		// With a target and no new cache to fill, only the target's chunk is written,
	    		// passed as matched so isIncluded and matches are bypassed. A NewCacheHandle
	    		// forces the full walk so the cache receives every entry.
	    		if (target != null && !(cacheHandle instanceof NewCacheHandle))
	    		{
	    			BakEntry entry = target.chunk.getBakEntry();
	    			CacheEntry cacheEntry = createCacheEntry(entry);
	    			
	    			// Sized from the entry before any chunk of it is read, so bytes of the
	    			// previous entry are never reused.
	    			buffer.reset(entry.getChunkSize(), entry.getFileSize());
	    			writeFile(target.file, target.chunk, entry, buffer, true, cacheEntry);
	    			
	    			updateCache(cacheEntry, buffer);
	    		}
	    		else
	    		{
	    	    	BakEntryIterator entries = source.getBackupFile();
	    	    	try
	    	    	{
	    	        	while (entries.hasNext())
	    	        	{
	                        // Cancellation is checked between entries; the InterruptedException is
	                        // rolled back below but not reported as an error.
	                        if (isCancelled())
	                        {
	                        	throw new InterruptedException();
	                        }
	                        
	                        BakEntry entry = entries.nextEntry();
	                        CacheEntry cacheEntry = createCacheEntry(entry);
		                    
		                    buffer.reset(entry.getChunkSize(), entry.getFileSize());
		                    processChunks(entry, buffer, cacheEntry);
	                    
		                    updateCache(cacheEntry, buffer);
	    	        	}
	    	    	}
	    	    	finally
	    	    	{
	    	    		// The iterator is closed even when an entry fails or the task is
	    	    		// cancelled.
	    	    		entries.close();
	    	    	}
	    		}
    		}
    		
    		// Reached only when no throwable escaped, so commit and rollback never both run.
    		if (cacheHandle != null)
			{
				cacheHandle.commit();
			}
    	}
    	catch (Throwable t)
    	{
    		// A rollback failure is only logged, so the original error still reaches the handling
    		// below.
    		try
    		{
	    		if (cacheHandle != null)
	    		{
	    			cacheHandle.rollback();
	    		}
    		}
    		catch (Throwable tt)
    		{
    			restorer.log(tt.getMessage());
    		}
    		
    		if (target != null)
    		{
    			target.deactivate();
    		}
    		
			// Interruption ends the task quietly; every other failure goes to the restorer.
			if (!(t instanceof InterruptedException))
			{
	        	restorer.handleError(t);
			}
    	}
    	finally
    	{
       		try
    		{    			
    			// A failed close is logged, not rethrown, so it cannot hide the outcome of the
    			// restore.
    			source.close();
    		}
    		catch (IOException ie)
    		{
    	        if (restorer.isDebug())
    			{
    	    		ie.printStackTrace();
    			}
    			
    			restorer.log(ie.getMessage());
    		}
    	}
    }
    
    /**
     * Opens the per-entry cache record keyed by entry name and chunk ID narrowed to int. Without a
     * handle it returns null, which makes every later cache step a no-op.
     */
    private CacheEntry createCacheEntry(BakEntry pEntry)
    	throws SQLException
    {
    	return (cacheHandle != null ? 
    			cacheHandle.openEntry(new BakFileInfo(pEntry.getName(), (int)pEntry.getChunkID())) : null);
    }
    
    /**
     * Derives the cache changes from the filled buffer and applies them with the buffer length;
     * does nothing when the entry had no cache record.
     */
    private void updateCache(CacheEntry pCacheEntry, DataBuffer pBuffer)
    	throws Exception
    {
    	if (pCacheEntry != null)
    	{
    		CacheManager.Changes changes = pCacheEntry.getChanges(pBuffer);    		
			if (cacheHandle != null)
			{
				cacheHandle.applyChanges(changes, pBuffer.getLength());
			}
    	}
    }
	
	/**
	 * For each chunk of the entry, resolves its backup file and skips it when unresolved or
	 * excluded. A chunk found in the cache marks the entry cached. Matched chunks are written;
	 * cached but unmatched chunks still reach writeFile so a cache writer can load the data.
	 */
	private void processChunks(BakEntry pEntry, DataBuffer pBuffer, CacheEntry pCacheEntry)
    	throws IOException, InterruptedException, SQLException
    {
    	if (restorer.isDebug())
    	{
    		restorer.log("[" + hashCode() + "][BakFileRestoreTask.process] [src = " + source.getSourceName() + "]" +
    				   ", [cid = " + pEntry.getChunkID() + ", cox = " + pEntry.getChunkOffset() + ", csz = " + pEntry.getChunkSize() + "]");
    	}
                   		                    
    	CloudFileSystem cloud = source.getCloud();    	
    	// The iterator is closed in the finally below, even on cancel.
    	FileChunkIterator chunks = restorer.getChunkIterator(cloud, pEntry);
    	
    	try
    	{
            while (chunks.hasNext())
            {
                if (isCancelled())
                {
                	throw new InterruptedException();
                }
            	
                FileChunk chunk = chunks.nextChunk();                
                BakFile bakFile = resolveBakFile(cloud, chunk);
                // A null backup file means the lookup failed and was already reported; only this
                // chunk is skipped.
                if (bakFile == null || !restorer.isIncluded(bakFile))
                {
                	continue;
                }
                
                boolean isInCache = (pCacheEntry != null && pCacheEntry.contains(bakFile));
                if (isInCache)
                {
                	pCacheEntry.markCached();
                }
                
                // Matching decides whether the restore destination gets written; cache membership
                // alone only loads data.
                boolean isMatched = matches(bakFile, chunk);            	
            	if (isMatched || isInCache)
            	{
					RestoreFile file = resolveRestoreFile(cloud, chunk);
					// Null means the restore-file lookup failed and was already reported, so the
					// chunk is skipped.
					if (file == null)
					{
						continue;
					}
	                writeFile(file, chunk, pEntry, pBuffer, isMatched, pCacheEntry);
            	}
            }
    	}
    	finally
    	{
    		chunks.close();
    	}    	
    }
    
    /**
     * Loads the entry's data, then writes it to the file at the chunk's offset only when
     * pIsMatched. A matched chunk with a CacheReader reads from the cache; a matched chunk, or any
     * chunk with a CacheWriter, reads from the source; anything else returns at once. For example,
     * an unmatched chunk with a CacheWriter loads the data and returns before markWritten, leaving
     * it for updateCache.
     */
    private void writeFile(RestoreFile pFile, FileChunk pChunk, BakEntry pEntry, 
    					   DataBuffer pBuffer, boolean pIsMatched, CacheEntry pCacheEntry)
    	throws IOException, SQLException
    {
    	int iFileLen = pEntry.getFileSize();
    	
    	if (restorer.isDebug())
        {
            restorer.log("[" + hashCode() + "][BakFileRestoreTask.process2] [src = " + source.getSourceName() + "]" + 
                       ", [file = " + pFile.getFullPath() + ", fox = " + pChunk.getOffset() + ", fsz = " + iFileLen + "]");
        }
                                
        if (pIsMatched && pCacheEntry instanceof CacheReader)
        {
        	((CacheReader)pCacheEntry).read(pBuffer);
        }
        else if (pIsMatched || pCacheEntry instanceof CacheWriter)
        {	                    
        	readChunkData(pEntry, pChunk, pBuffer);
    	}
        else
        {
        	return;
        }
        
        if (!pIsMatched)
        {
        	return;
        }
        
        // Marked once data is loaded for a matched chunk, before the verify and output checks
        // below can skip the write.
        if (pCacheEntry != null)
        {
        	pCacheEntry.markWritten();
        }
        
        // The error comes from readChunkData; verifyFile decides whether the chunk is still
        // written, and false skips it without calling finishWrite.
        if (pBuffer.hasError() && !restorer.verifyFile(pFile, pBuffer.getError()))
        {
        	return;
        }
        
        RestoreOutput output = restorer.getOutput(pFile);
        // No output means nothing can be written; the chunk is skipped without calling
        // finishWrite.
        if (output == null)
        {
        	return;
        }

    	Throwable throwable = null;
        try
        {
        	if (restorer.isDebug())
            {
                restorer.log("[" + hashCode() + "][BakFileRestoreTask.write], [src = " + source.getSourceName() + "]" + 
                		   ", [file = " + pFile.getFullPath() + ", fox = " + pChunk.getOffset() + ", len = " + pBuffer.getLength() + "]");        		
            }
        	
            // The same buffer may be written to several files or offsets, one call per matched
            // chunk of the entry.
            output.write(pChunk.getOffset(), pBuffer);
        }
        catch (Throwable t)
        {
        	// A write failure does not propagate: the target is deactivated, the error is reported
        	// and logged, and the next chunk is still processed.
        	throwable = t;
        	if (target != null)
			{
				target.deactivate();
			}
        	
			restorer.handleError(new Exception(CoreResources.messages.getMessage("RESTORE_MGR_ERROR", pFile.getFullPath(), t.getMessage())));

    		restorer.log("Fail to write '" + pFile.getFullPath() + "'. " + 
    				   "Reason=" + ErrorFormatter.format(t, restorer.isDebug()));
        }
        finally
        {
        	// Runs after every attempt that obtained an output, with null on success.
        	restorer.finishWrite(pFile, pEntry, output, throwable);
        }
    }
    
    /**
     * Fills the buffer from the source. Read and checksum failures are stored as a buffer error
     * instead of thrown, so writeFile can ask verifyFile whether to write anyway.
     */
    private void readChunkData(BakEntry pEntry, FileChunk pChunk, DataBuffer pBuffer)
    {
        // run resets the buffer once per entry, so when the buffer already reports loaded data,
        // later chunks of the same entry reuse one read.
        if (pBuffer.isLoaded())
        {
        	return;
        }
    	
		ReadContext context = restorer.getReadContext();
		// The file is needed only for the error message. A null result throws outside the try, so
		// it propagates to the rollback in run.
		RestoreFile file = resolveRestoreFile(source.getCloud(), pChunk);
		
		if (file == null)
		{
			throw new RuntimeException("[BakFileRestoreTask.read] Restore file cannot be null");
		}
		
        try
        {
	        int readSize = source.extractChunkData(pEntry, context, pBuffer);
            // A short read, e.g. 4000 bytes into a buffer of length 4096, is caught below and
            // turned into a buffer error.
            if (readSize != pBuffer.getLength())
            {
                throw new Exception("Un-expected reading fault on '" + source.getSourceName() + "'. Reason = 'ReadSize: " + readSize + 
            			            "', ExpectedSize: " + pBuffer.getLength() + "'");
            }
            
            // Checked only when the restorer enables verification; a mismatch records an error but
            // keeps the data.
            if (restorer.isVerifyChecksum() && !source.isChecksumMatch(pBuffer, pChunk))
            {
            	pBuffer.setError("Checksum not match on '" + source.getSourceName() + "'. " + 
	            		  "Chunk: " + pChunk.toString());
            }
        }
        catch(Throwable t)
        {
            if (restorer.isDebug())
    		{
        		t.printStackTrace();
    		}
            
        	pBuffer.setError("Read chunk data failed on '" + source.getSourceName() + "'." +
        			  " Chunk:" + pChunk.toString() + " File:" + file.toString() + 
        			  " Reason=" + ErrorFormatter.format(t, true));
        }
    }
    
    /**
     * Returns false only for an inactive target. With an ExistingCacheHandle it polls the cache
     * state once a second until it is ready, and throws when the cache turns inactive or the task
     * is cancelled. Every other handle, including null, proceeds at once.
     */
    private boolean shouldProcess()
    	throws Exception
    {
    	if (target != null && !target.isActive())
    	{
    		return false;
    	}
    	
    	if (cacheHandle instanceof NewCacheHandle)
    	{
    		if (restorer.isDebug())
            {
    			if (target != null)
        		{
                    restorer.log("[" + hashCode() + "][SeqW] New cache writer for seq '" + source.getSourceName() + "'"
                    		   + " (" + target.file.getFullPath() + ")");
        		}
    			else
    			{
                    restorer.log("[" + hashCode() + "] New cache writer for '" + source.getSourceName() + "'");
    			}
            }
    		
			// This task is the one filling the cache, so there is nothing to wait for.
			return true;
    	}
    	else if (cacheHandle instanceof ExistingCacheHandle)
    	{
       		Sleeper sleeper = new Sleeper();
       		boolean shouldProcess = false;
       		
       		while (true)
       		{
    	        if (isCancelled())
    	        {
    	        	throw new InterruptedException();
    	        }
    	        
	    		CacheState cacheState = ((ExistingCacheHandle)cacheHandle).getCacheState();
      	        if (restorer.isDebug())
	            {
	        		if (target != null)
	        		{
	                    restorer.log("[" + hashCode() + "][SeqW] Wait cache ready for '" + source.getSourceName() + "'" +
	                    		   " (" + target.file.getFullPath() + ")");
	        		}
	    			else
	    			{
	                    restorer.log("[" + hashCode() + "] Wait cache ready for '" + source.getSourceName() + "'");
	    			}
	            }
      		
	    		if (!cacheState.isActive())
	    		{
	    			throw new Exception("Cache is not active");
	    		}
	    		
	    		if (cacheState.isReady())
	    		{
	    			shouldProcess = true;
	    			break;
	    		}
	    		else
	    		{
	    			// No time limit applies: the wait ends only on a ready or inactive cache, or
	    			// on cancellation.
	    			sleeper.sleep(1000L);
	    		}
      		}
       		
       		// Reached only through the break above, so this is true.
       		return shouldProcess;
    	}
    	else
    	{
    		return true;
    	}
    }
    
    /**
     * The target's own file is returned when file IDs agree; otherwise the cache is tried, then
     * the restorer, with the restorer's result stored in the cache. Any failure deactivates the
     * target, is reported, and yields null.
     */
    private RestoreFile resolveRestoreFile(CloudFileSystem pCloud, FileChunk pChunk)
    {
    	try 
    	{
			if (target != null && target.file.getFileID() == pChunk.getFileID())
			{
				return target.file;
			}
	    	
	    	if (restoreFileCache != null)
	    	{	    		
	    		String key = getFileKey(pCloud, pChunk);
	    		RestoreFile file = restoreFileCache.get(key);
	    		
	    		if (file != null)
	    		{
	    			return file;
	    		}
	    		
	    		file = restorer.getRestoreFile(pCloud, pChunk);
	    		// Stored so that later chunks with the same key skip the restorer lookup.
	    		restoreFileCache.put(key, file);

	    		return file;
	    	}
	    	else
	    	{
	    		return restorer.getRestoreFile(pCloud, pChunk);
	    	}
		} 
    	catch (Throwable t) 
    	{
    		if (target != null)
			{
				target.deactivate();
			}
			restorer.handleError(t);
		}
    	
		return null;	
    }
    
    /**
     * Same cache-then-restorer order as resolveRestoreFile, but without the target shortcut and
     * without deactivating the target. Failures are reported and yield null, which processChunks
     * treats as a skip.
     */
    private BakFile resolveBakFile(CloudFileSystem pCloud, FileChunk pChunk)
    {
    	try 
    	{
    		if (bakFileCache != null)
	    	{
	    		String key = getFileKey(pCloud, pChunk);	    		
	    		BakFile file = bakFileCache.get(key);
	    		
	    		if (file != null)
	    		{
	    			return file;
	    		}
	    		
	    		file = restorer.getBakFile(pCloud, pChunk);	    		
	    		bakFileCache.put(key, file);

	    		return file;
	    	}
	    	else
	    	{
	    		return restorer.getBakFile(pCloud, pChunk);
	    	}
		} 
    	catch (Throwable t) 
    	{
    		restorer.handleError(t);
		}
    	
		return null;	    	
    }
    
    private String getFileKey(CloudFileSystem pCloud, FileChunk pChunk)
    {
		// Key is the file ID, with the cloud's suffix appended when present
		String suffix = pCloud.getSuffix();
		String key = null;
		// E.g. file ID 42 with suffix "-b" gives "42-b", and "42" when there is no suffix. Equal
		// file IDs under clouds with different suffixes therefore keep separate entries.
		if (suffix != null)
		{
			key = pChunk.getFileID() + suffix;
		}
		else
		{
			key = Long.toString(pChunk.getFileID());
		}
		
		return key;
    }
    
    /**
     * With a target, only the target's path at the target chunk's offset matches, and only while
     * it is active; otherwise the restorer's rule applies.
     */
    private boolean matches(BaseFile pBakFile, FileChunk pChunk)
    {
    	if (target != null)
		{
			return target.matches(pBakFile, pChunk);
		}
		else
		{
			return restorer.matches(pBakFile, pChunk);
		}
    }
    
    @Override
    public String toString()
    {
        return "[BakFileRestoreTask] " + "source = " + source.getSourceName();
    }
}
