/*
 * Queue task that restores one file by walking its block chunks from the cloud and running one
 * block task per new block, inline on the calling thread. cancel sets a flag and forwards to the
 * running block task. The loop stops on cancel or manager interruption by throwing
 * InterruptedException, which run does not report, while other failures go to the manager.
 * Subclasses change the block task type and the already-restored check through two protected
 * hooks.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BlockChunk;
import com.ixdaria.afc.bfs.BlockChunkIterator;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.RestoreOptions;
import com.ixdaria.afc.bfs.cloud.CloudException;
import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.util.CancellableTask;

public class FileRestoreTask implements com.ixdaria.afc.util.QueueTask
{
    protected OpenRequest restoreManager;
    
    protected CloudFileSystem cloud;
    
    protected volatile boolean cancelled = false;
    
    protected RestoreFile restoreFile;
	
    protected long backupJobId;
    
    /**
     * Passed negated to getBlockChunks.
     */
    protected boolean skipShared = false;
    
    /**
     * Set while a block task runs, so that cancel can reach it and repeated chunks of the same
     * block can be skipped.
     */
    protected BlockFileRestoreTask currentTask = null;
    
    private RestoreOptions options;

    public FileRestoreTask(RestoreFile pRestoreFile, OpenRequest pRestoreManager, CloudFileSystem pCloud, String pBackupJobId, boolean pSkipShared, RestoreOptions pOptions)
    {
    	restoreFile = pRestoreFile;
        restoreManager = pRestoreManager;
        cloud = pCloud;
        // The job ID string is encoded to the long form used for chunk lookup.
        backupJobId = BackupFile.encodeBackupJob(pBackupJobId);
        skipShared = pSkipShared;

        options = pOptions;
    }

    @Override
    public void cancel()
    {
        cancelled = true;
        if (currentTask != null)
        {
        	currentTask.cancel();
        }
    }

    protected boolean isCancelled()
    {
        return cancelled || restoreManager.isInterrupted();
    }
    
    @Override
    public boolean isSameTask(CancellableTask pTask) 
    {
    	// Two plain file tasks are never treated as duplicates by the queue;
    	// SharedBlockFileRestoreTask overrides this.
    	return false;
    }
    
    @Override
    public boolean isEnabled()
    {
    	return true;
    }
    
    @Override
    public String getName()
    {
    	return restoreFile.getFullPath();
    }

    @Override
    public String getPath()
    {
    	return restoreFile.getFullPath();
    }

    @Override
    public void cleanup()
    {
    }
       
    @Override
    public void run()
    {
        try
        {
            if (isCancelled())
            {
                throw new InterruptedException();
            }            
            
            doRestore();
        }
        catch (Throwable t)
        {
            if (!(t instanceof InterruptedException))
            {
                restoreManager.handleError(t);
            }
            else
            {
            	restoreManager.isInterrupted();
            }
        }
    }
    
    protected void doRestore()
    	throws CloudException, InterruptedException
	{
    	restoreBlocks();
	}
        
    protected String describeFile(BackupFile pFile)
    {            
        if (pFile == null)
        {
            return "BackupFile=null";
        }
        
        return "'" + pFile.getFullPath() + "' (InJob: " + pFile.getInBackupJob() + " ByJob: " + pFile.getBackupJob() + ")";
    }

    protected void restoreBlocks()
    	throws CloudException, InterruptedException
	{

		// The whole file is skipped when the manager reports its file ID as restored.
		if (isAlreadyRestored())
		{
			return;
		}

		if (restoreManager.isDebug())
		{
			System.out.println("[BlockFileRestoreTask] " + "Restore " + describeFile(restoreFile) + " share=" + restoreFile.isSharedBlock());
		}

		BlockChunkIterator blkChunks = cloud.getBlockChunks(restoreFile.getFullPath(), restoreFile.getLongBackupJob(), restoreFile.isSharedBlock(), backupJobId, !skipShared, "tmpStore", options);
		// Emptiness is captured before the loop consumes the iterator; it decides the empty-file
		// handling after the loop.
		boolean noChunks = !blkChunks.hasNext();
		try
		{
			while (blkChunks.hasNext())
			{
				if (isCancelled())
				{
					throw new InterruptedException();
				}
				
				BlockChunk blkChunk = blkChunks.nextChunk();
				
				// Do not restore block which has already been restored.
				if (restoreManager.isBlockRestored(blkChunk.getFileID()))
				{
					continue;
				}
				
				// Do not create new BlockFileRestoreTask for the same block
				long blockId = blkChunk.getBlockID();
				// Only the most recent task is compared, so a block whose chunks recur after
				// another block's chunks gets a new task.
				if (currentTask != null && currentTask.getBlockID() == blockId)
				{
					continue;
				}

				
				RestoreFile rFile = restoreManager.createRestoreFile(blkChunk.getPath(), blkChunk.getFileID(), blkChunk.isSharedBlock());

				blkChunks.setCurrent(blkChunk);
				currentTask = createBlockTask(rFile, blkChunk, blkChunks);
				// Runs synchronously, so the next chunk is read only after this block task
				// returns.
				currentTask.run();
			}
		}
		finally
		{
			if (blkChunks != null)
			{
				blkChunks.close();
			}
		}
		
		// Each block task has run in the loop; the last one is let go.
		currentTask = null;

		// A file without chunks is empty and runs no block task: its writer creates the output and completes at once.
		if (noChunks)
		{
			RestoreEntry entry = restoreManager.getEntry(restoreFile);
			if (entry != null)
			{
				entry.writer.validateAndComplete();
				restoreManager.releaseEntry(entry);
			}
		}
	}
    
    /**
     * Factory hook; the shared-block subclass returns a SharedBlockRestoreTask instead.
     */
    protected BlockFileRestoreTask createBlockTask(RestoreFile rFile, BlockChunk blkChunk, BlockChunkIterator blkChunks)
    {
    	return new BlockFileRestoreTask(rFile, blkChunk, blkChunks, restoreManager, cloud);
    }
    
	protected boolean isAlreadyRestored()
		throws CloudException
	{
		return restoreManager.isBlockRestored(restoreFile.getFileID());
	}
    
    @Override
    public String toString()
    {
        return "[BlockFileRestoreTask]" + "[" + hashCode() + 
                "][tid=" + Thread.currentThread().getId() + 
                "] " + describeFile(restoreFile);
    }
}
