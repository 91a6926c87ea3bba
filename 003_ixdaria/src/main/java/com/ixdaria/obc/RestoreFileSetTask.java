/*
 * Restores a backup file set into output opened on a virtual machine host, then queues a follow-up
 * task. restoreDelta splits the set's jobs into one full backup and its delta or incremental jobs;
 * with deltas it restores the full file and the delta files, then submits a merge task, otherwise
 * it restores the full backup directly. Both paths past the chain checks end in postRestore, which
 * submits a RestoreTask carrying the task name, timestamp and host configuration.
 */
package com.ixdaria.obc;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class RestoreFileSetTask extends RestoreFileSet
{
	
	private String taskName;
	private VMHost vmwareConfig;
	private String label;
	private long timestamp;
	
	
	public RestoreFileSetTask(RequestTask requestTask, RestoreFile2 fileSetTreeNode, File localFile, String taskName, long timestamp,  VMHost vmwareConfig) 
	{
		super(requestTask, fileSetTreeNode, localFile, taskName);
		
		this.taskName = taskName;
		this.vmwareConfig = vmwareConfig;
		this.label = taskName;
		this.timestamp = timestamp;
	}


	/**
	 * Output is opened on the host configuration under the task name, sized to the file set's
	 * total size, not on localFile.
	 */
	public OutputStream openOutputStream() throws IOException
	{
		return vmwareConfig.openOutput(taskName, this.fileSetEntry.getTotalSize());
	}
	

	/**
	 * Every restore takes the delta path, with no check of an existing local file.
	 */
	protected void checkExistingFile() throws AbortException, InterruptedException
	{
		
		restoreDelta();

	}

	protected void restoreDelta() throws AbortException, InterruptedException
	{
		if (deltaCache == null)
			deltaCache = new NamedList(fileSetEntry.getPath());

		RestoreFile fullBackupJobEntry = null;
		File jobFile = null;
		

		java.util.ArrayList allJobs = fileSetEntry.getFiles();
		
		context.eventSink.setTotalSize(new Long(fileSetEntry.getTotalSize()));

		context.eventSink.logInfo(
				context.res.getMessage(
						context.progressMsgKey,							   				 					
						getLocalPath(),
						com.ixdaria.afc.util.SizeFormatter.format(fileSetEntry.getTotalSize())
						)
						);
	
		context.eventSink.updateStatus(
			    context.res.getMessage(
			    		"BS_GENERAL_MSG_WITH_SYMBOL",
			    		context.res.getMessage(
			    		context.actionMsgKey
				 				)
				 				),
				 				getLocalPath(),
				 				0
				 				);
		
		

		// A broken job chain is logged, shown with status -1, and ends the restore without
		// postRestore.
		if (checkJobChain(allJobs) == false)
		{
			String msg = context.res.getMessage("DELTA_CORRUPT");
			context.eventSink.logError(msg);
			context.eventSink.updateStatus(msg, getLocalPath(), -1);
			return;
		}
		
		
		for(Iterator iter = allJobs.iterator(); iter.hasNext(); ) {
	        if(context.interrupted)
	            throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));

	        RestoreFile jobEntry = (RestoreFile)iter.next();
	        if("D".equals(jobEntry.getType()) || "I".equals(jobEntry.getType()))
	            deltaJobs.add(jobEntry);
	        else
	        {
	        	fullBackupJobEntry = jobEntry;
	        	jobFile = getDeltaTmpFile(fullBackupJobEntry.getBackupJob());
	        }
			
 
	    }
	        
		// With no full backup there is no base for the deltas, so this is reported like a broken
		// chain.
		if(fullBackupJobEntry == null) {
	        String msg = context.res.getMessage("DELTA_CORRUPT");
	        context.eventSink.logError(msg);
	        context.eventSink.updateStatus(msg, getLocalPath(), -1);
	        return;
		}
		
		if(deltaJobs.size() != 0)
		{
			// restore full file to temp file
			localFile.getParentFile().mkdirs();
	        RestoreFileSet fsForDiff = new RestoreFileSet(context, fileSetEntry, localFile, this.label);
			
			
			FileRestoreTask2 restore = new FileRestoreTask2(context, fsForDiff, fullBackupJobEntry, jobFile, null, true);
			restore.restore();

				ArrayList tempFiles = new DeltaFileRestorer(context, fsForDiff, deltaJobs).restoreDeltaFiles();

			// wait until hasRunningTask(), at most 5 times
			int max_wait = 5;
			// Polls up to five times, five seconds apart, so at most about 25 seconds pass; it
			// goes on whether or not a running task was seen.
			for (int i = 0; i < max_wait; i++)
				if (hasRunningTask())
				{
					break;
				}
				else
					Thread.sleep(5000);
			
			// Merging the temp delta files onto jobFile is handed to the task runner under a label
			// prefixed [MergeDeltaTask].
			DeltaMergeTask mergeTask = new DeltaMergeTask(context, this, tempFiles, jobFile, this.label);
			context.taskRunner.submit(mergeTask, new StringBuffer().append("[MergeDeltaTask] ").append(this.label).toString());
			
			if (context.interrupted)
	            throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));

		}
		else
		{

			// single file task
			if(context.interrupted)
				throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
	        
				// Without deltas only the full backup job is restored, with this task passed in
				// place of a separate file set.
				FileRestoreTask2 fsTask = new FileRestoreTask2(context, this, fullBackupJobEntry, jobFile, localFile, false);
				fsTask.restore();

			
		}
		
		postRestore();
	}
	
	public RestoreFileTask2 newRestoreTask(RestoreFile entry,
            File jobFile,
            File localFile,
            String label,
            boolean isTempFile) {
		return new DirectRestoreTask(context, entry, this, jobFile, localFile, label, isTempFile);
	}

	
	@SneakyThrows
	protected void postRestore() 
	{
		// submit the post-restore work as a separate task

		try 
		{
	
			RestoreTask task = new RestoreTask( taskName, timestamp, vmwareConfig );
			
			context.taskRunner.submit(task, new StringBuffer().append("[PostSetVMwareFileTask] ").append(this.label).toString());
		
		} 
		catch (Throwable ex) 
		{	
			IOException ioe = new IOException("[RestoreFileSet.postRestore] Unexpected error. " + ex.getMessage());
			ioe.initCause(ex);
			throw ioe;
		} 

	}
	
	/**
	 * The task name serves as the path shown in progress and log messages.
	 */
	public String getLocalPath() {
		return label;
	}

	
}
