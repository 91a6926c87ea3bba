/*
 * Restores a file like FileRestoreTask, but identifies tasks by the restore file's block ID, so a
 * queue can treat tasks for the same block as one, and runs a SharedBlockRestoreTask for each
 * block.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BlockChunk;
import com.ixdaria.afc.bfs.BlockChunkIterator;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.RestoreOptions;
import com.ixdaria.afc.bfs.cloud.CloudException;
import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.util.CancellableTask;

public class SharedBlockFileRestoreTask extends FileRestoreTask
{
	public SharedBlockFileRestoreTask(RestoreFile pRestoreFile, OpenRequest pRestoreManager, CloudFileSystem pCloud, String pBackupJobId, boolean pSkipShared, RestoreOptions pOptions)
    {
		super(pRestoreFile, pRestoreManager, pCloud, pBackupJobId, pSkipShared, pOptions);
    }
    
    public Long getBlockID()
    {
    	return restoreFile.getBlockID();
    }
    
    @Override
    public boolean equals(Object obj)
    {
    	if (!(obj instanceof SharedBlockFileRestoreTask))
    	{
    		return false;
    	}
    	
    	// Tasks are equal when both block IDs are null or the IDs are equal, whatever their file
    	// paths; an object of any other class is never equal.
    	Long blockId = getBlockID();
    	Long objBlockId = ((SharedBlockFileRestoreTask)obj).getBlockID();
    	
    	if (blockId == null)
    	{
    		return (objBlockId == null);
    	}
    	else
    	{
        	return (blockId.equals(objBlockId));
    	}
    }
    
    @Override
    public boolean isSameTask(CancellableTask pTask) 
    {
    	// Any queued task for the same block ID counts as the same task, even for a different
    	// file.
    	return equals(pTask);
    }
    
	@Override
	protected void doRestore()
		throws CloudException, InterruptedException
	{
		restoreBlocks();
	}
	
	@Override
	protected BlockFileRestoreTask createBlockTask(RestoreFile rFile, BlockChunk blkChunk, BlockChunkIterator blkChunks)
	{
		return new SharedBlockRestoreTask(rFile, blkChunk, blkChunks, restoreManager, cloud);
	}
	
	/**
	 * Uses the inherited check, which asks the manager whether this file's ID is restored.
	 */
	@Override
	protected boolean isAlreadyRestored()
		throws CloudException
	{
		// Only a file already present at the restore destination counts as restored.
		return super.isAlreadyRestored();
	}
	
    @Override
    public String toString()
    {
        return "[BlockFileRestoreTask.SharedBlock]" + "[" + hashCode() + 
                "][tid=" + Thread.currentThread().getId() + 
                "] " + describeFile(restoreFile);
    }
}
