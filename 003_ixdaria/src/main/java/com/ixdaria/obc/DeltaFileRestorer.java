package com.ixdaria.obc;

import com.ixdaria.afc.util.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A delta file restorer class used by restore manager to restore the delta files of a file.
 */
public class DeltaFileRestorer implements RestoreSettings
{
	private RequestTask context;

	private ArrayList jobs;

	private RestoreFileSet fileFactory;

	public DeltaFileRestorer(RequestTask context, RestoreFileSet fileFactory, ArrayList deltaJobs)
	{
		this.context = context;
		this.fileFactory = fileFactory;
		this.jobs = deltaJobs;
	}
	
	/**
	 * Restore and return the full file path list which used for delta restore.
	 * @return An ArrayList contains the full file path list which used for delta restore.
	 * @throws AbortException if the user interrupted the restore.
	 */
	public ArrayList restoreDeltaFiles() throws AbortException
	{
		ArrayList deltaFiles = new ArrayList();

		if (this.jobs.size() == 0)
		{
			return deltaFiles;
		}

		// Sorts the caller's list in place, oldest job first and "Current" last, so temp files are
		// queued in job order.
		Collections.sort(this.jobs, RequestTask.backupJobOrder);
		for (int i = 0; i < this.jobs.size(); i++)
		{
			// Interruption is checked once per job, before that job's temp file is looked at.
			if (context.interrupted)
			{
				throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
			}

			RestoreFile r = (RestoreFile)jobs.get(i);
			String backupJob = r.getBackupJob();

			// Restore files to the temp file of the backup job.
			File restoreTmpFile = this.fileFactory.getDeltaTmpFile(backupJob);
			// Every job's temp file is added, skipped ones included, so the result always holds
			// one file per job in sorted order.
			deltaFiles.add(restoreTmpFile);
			boolean isDip = false;

			// a. Test if a delta merge is going to be done on the file
			// b. if yes, mark the file as processed for that merge
			List<Task> backupName = context.taskRunner.getTasks();
			for(int t = 0; t < backupName.size(); t++){
				Task task = backupName.get(t);
				if(task instanceof DeltaMergeTask){
					DeltaMergeTask delMergeTask = (DeltaMergeTask) task;
					ArrayList dependencies = delMergeTask.getDependencies();
					for (Iterator k = dependencies.iterator(); k.hasNext();)
					{
						File depFile = (File) k.next();
						// A file that a pending merge depends on is marked processed there and is
						// not queued again here.
						if(restoreTmpFile.equals(depFile)){
							delMergeTask.addProcessedFile(restoreTmpFile);
							isDip = true;
							break;
						}							
					}
				}
			}
			
			// c. check if the restoreTmpFile exist
			if (restoreTmpFile.exists())
			{
				// Such a file is only counted in the statistics, so the totals still include it;
				// no new restore is queued.
				if (restoreTmpFile.length() == r.getOriginalFileSize())
				{
					// already restored with the expected size
					long dataSize = r.getDataSize();
					long originalFileSize = r.getActualOrgFileSizeLong();
					context.updateRestoreStats(false, false, dataSize, originalFileSize);

	    			continue;
				}
			}
			
			if(isDip){
				long dataSize = r.getDataSize();
				long originalFileSize = r.getActualOrgFileSizeLong();
				context.updateRestoreStats(false, false, dataSize, originalFileSize);

    			continue;				
			}
					            
			String primaryObject = r.getFullPath() + " (" + backupJob + ")";
			String eventMessage = context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
					context.res.getMessage("RESTORE_DELTA_FILE"),
					primaryObject);
			context.eventSink.logMessage(eventMessage);
			            
			// The file is written by the queued task, not by this method, so returned files may
			// not exist yet when it returns.
			RestoreFileTask2 delta = fileFactory.newRestoreTask(r, restoreTmpFile,
			                null,
			                eventMessage,
			                false);
			context.taskRunner.addTask(delta, "[Restorer][Delta][" +
							backupJob + "] " + this.fileFactory.getRestoreName());
		}

		return deltaFiles;
	}
}
