/*
 * Drains a queue of spool jobs on each periodic run, waiting for each job's release before asking
 * the owning scheduler to upload that job's database; the owner's paused and stopped flags end a
 * run early and leave the remaining jobs queued.
 */
package com.ixdaria.obcs;

/**
 * Uploads the queued jobs of a DbBackupSetScheduler, each once its spool step has released it.
 * While paused or stopped, queued jobs are left.
 */
class UploadWorker extends com.ixdaria.afc.util.PeriodicTask
{
	private final InstructionQueue queue = new BlockingInstructionQueue();

	private final DbBackupSetScheduler owner;

	public UploadWorker(DbBackupSetScheduler owner)
	{
		super(10000);
		this.owner = owner;
	}

	public void doAction()
	{
		String source = "UploadWorker.doAction";
		String backupSetName = "";
		try
		{
			while (!queue.isEmpty() && !owner.paused && !owner.stopped)
			{
				// A run ends when the queue empties or the owner pauses or stops, so jobs left
				// over wait for a later run.
				BackupSpoolJob job = (BackupSpoolJob) queue.take();
				backupSetName = job.getBackupSetName();
				// Blocks until the spool step releases this job; the pause and stop flags can
				// change meanwhile, hence the second check below.
				job.await();
				if (owner.paused || owner.stopped)
				{
					// Put back rather than dropped, so the upload is not lost when the scheduler
					// resumes.
					queue.put(job);
					return;
				}
				owner.uploadData(backupSetName, job.getDatabaseName());
			}
		}
		catch (Exception ex)
		{
			// backupSetName holds the last job taken, or "" if the failure came before any.
			owner.logError("[DBBackupSetScheduler.UploadWorker] Error='" + ex.getMessage() + "'", source, backupSetName);
		}
	}

	public void addInstruction(BackupSpoolJob job)
	{
		try
		{
			queue.put(job);
		}
		catch (InterruptedException ex)
		{
			owner.logError("[DBBackupSetScheduler.UploadWorker.addInstruction] Error='" + ex.getMessage() + "'",
				"UploadWorker.addInstruction", job.getBackupSetName());
		}
	}
}
