/*
 * Request generator for VMware backup sets. It supplies the VMware-specific RPC record classes.
 * When the data source is a VMHostVCenter, it builds VMware task types instead of the inherited
 * ones and records each task's full path. It also drives a one-shot VM clone. setObject stores the
 * object to clone and resets the state. prepareVm runs the clone once and marks the set running.
 * shouldSkip reports true while running and can drain the queue and suspend the request pool and
 * generator group; markStopped lifts those suspensions again.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DeleteFileTask;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.FileUpdateTask;
import com.ixdaria.obc.core.bset.file.NewFileTask;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.file.UpdatePermissionRequestTask;
import com.ixdaria.obc.core.bset.rpc.CopyFile;
import com.ixdaria.obc.core.bset.rpc.DeletedFile;
import com.ixdaria.obc.core.bset.rpc.MovedFile;
import com.ixdaria.obc.core.bset.rpc.NewFile;
import com.ixdaria.obc.core.bset.rpc.UpdateHeader;
import com.ixdaria.obc.core.bset.rpc.UpdatedFile;

import java.util.ArrayList;

public class VMwareBackupSet extends RequestGenerator
{
    /**
     * Object passed to cloneVm. prepareVm does nothing while this is null.
     */
    private Object pendingObject = null;
    /**
     * Set once a clone returns non-null, cleared by setObject, and read through isCompleted.
     */
    private boolean completed = false;
    /**
     * True from markRunning until markStopped. While true, shouldSkip returns true and prepareVm
     * returns early.
     */
    private boolean running = false;
    /**
     * Full paths added by recordPath, without duplicates. It is a list, so contains checks are
     * linear in its size.
     */
    private ArrayList skippedPaths = new ArrayList();

    public VMwareBackupSet( BackupSetEvent backupSetEvent, BackupSet backupSet, String propertiesFile, BackupOptions context, AppConfig config, String serverType, VMHost dataSource )
    {
        super( backupSetEvent, backupSet, propertiesFile, context, config, serverType, false, dataSource );       
        
        // From construction on, the queue hands out rows of every change type up to FINISH.
        taskQueue.markTypeDone(FileChangeType.FINISH);
    }

	/**
	 * These getters supply the nested VMware variant of each RPC record class.
	 */
	public Class getNewFileClass()
	{
		return NewFile.VMware.class;
	}

	public Class getUpdatedFileClass()
	{
		return UpdatedFile.VMware.class;
	}

	public Class getDeletedFileClass()
	{
		return DeletedFile.VMware.class;
	}

	public Class getCopyFileClass()
	{
		return CopyFile.VMware.class;
	}

	public Class getMovedFileClass()
	{
		return MovedFile.VMware.class;
	}
	
	/**
	 * Every path gets the same rolling unit of 256, regardless of its value.
	 */
	protected int getRollingUnit(String path)
	{
		return 256;
	}

    /**
     * All four task factories follow one pattern. With a VMHostVCenter source, they record the
     * path and build a VMware task with a null input; with any other source, they use the
     * inherited factory.
     */
    protected NewFileTask createNewFileTask( BackupFile3 targetFile )
    throws FileTaskException
    {            
        if (dataSource instanceof VMHostVCenter)
        {
            recordPath(targetFile);
            return new VMwareFileBackup( this, targetFile, context, null, mapiManager, dataSource );
        }
        
        return super.createNewFileTask( targetFile );
    }       
    
    protected FileUpdateTask createUpdateFileTask( BackupFile3 targetFile, String backupPath )
    throws FileTaskException
    {
        if (dataSource instanceof VMHostVCenter)
        {
            recordPath(targetFile);
            return new VMwareFolderBackup( this, targetFile, context, backupPath, null, mapiManager, dataSource );
        }

        return super.createUpdateFileTask( targetFile, backupPath );
    }
    
    protected DeleteFileTask createDeleteFileTask( BackupFile3 targetFile ) throws FileTaskException
    {
        if (dataSource instanceof VMHostVCenter)
        {
            recordPath(targetFile);
            return new SkippableBackupTask( this, targetFile, context, null, mapiManager );
        }

        return super.createDeleteFileTask( targetFile );
    }
    
    protected UpdatePermissionRequestTask createUpdatePermissionTask( BackupFile3 targetFile ) throws FileTaskException
    {
        if (dataSource instanceof VMHostVCenter)
        {
            recordPath(targetFile);
            return new VMwareUnchangedFileBackup( this, targetFile, context, null, mapiManager );           
        }

        return super.createUpdatePermissionTask( targetFile );
    }
    
    /**
     * Returns false only when the set is not running. When it is running and canForce is set, it
     * drains the queue (counting each polled file in statistics, then removing it) and suspends
     * the request pool and the generator group. Exceptions are printed, and the result is still
     * true.
     */
    protected boolean shouldSkip(boolean canForce)
    {
        if (!running)
            return false;
        else
        {
            if (canForce)
            {        
    	        try
    	        {	        	            
    	            BackupFile3 file = null;
    	            
    	            // Draining stops early once stopped is set.
    	            while (!stopped && (file = taskQueue.poll()) != null)
    	            {
    	                statistics.countObject( file, false );
    	                taskQueue.remove(file);
    	            }
    	            
    	            requestPool.setSuspended(true);
    	            generateGroup.setSuspended(true);
    	        }
    	        catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
        
        return true;
    }
    
    public void onInit()
    {
        prepareVm();
    }
    
    public void onError( Exception ex )
    {
        prepareVm();
    }
    
    /**
     * Synchronized, so at most one clone runs at a time. Returns true when the set is already
     * running or the clone succeeds. Returns false for other sources, for no pending object, or
     * for a null clone result. After a success, running stays true, so later calls return true at
     * once without cloning again until setObject calls markStopped.
     */
    public synchronized boolean prepareVm()
    {
        if (dataSource instanceof VMHostVCenter && pendingObject != null)
        {
            if (running)
                return true;
            
            markRunning();

            // A null clone result clears running again, so a later call retries the clone.
            if (((VMHostVCenter) dataSource).cloneVm(pendingObject) != null)
            {
                completed = true;
                return true;
            }
            markStopped();
        }
        
        return false;        
    }  
    
    /**
     * Only sets the flag; the suspension happens in shouldSkip.
     */
    protected synchronized void markRunning()
    {
        running = true;
    }
    
    /**
     * Only a change from running to stopped resumes the pool and the group, so repeated calls do
     * nothing.
     */
    protected synchronized void markStopped()
    {
        if (running)
        {
            running = false;
            requestPool.setSuspended(false);
            // resume 
            generateGroup.setSuspended(false);
        }
    } 
    
    /**
     * Clearing completed and calling markStopped lets the next prepareVm clone the new object.
     */
    public void setObject(Object object)
    {
        pendingObject = object;
        completed = false;
        markStopped();
    }
    
    
    public boolean isCompleted()
    {
        return completed;
    }
    
    protected void recordPath(BackupFile3 file)
    {
        if (!isPathRecorded(file))
            skippedPaths.add(file.getFullPath());
    }
    
    public void clearPaths()
    {
        skippedPaths.clear();
    }
    
    /**
     * A null file counts as unrecorded. Matching is by full path string.
     */
    public boolean isPathRecorded(BackupFile3 file)
    {
        return file == null ? false : skippedPaths.contains(file.getFullPath());
    }
    
    public Class getUpdateHeaderClass()
    {
        return UpdateHeader.VMware.class;
    }

}
