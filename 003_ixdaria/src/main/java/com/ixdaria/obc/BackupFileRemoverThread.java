package com.ixdaria.obc;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The BackupFileRemoverThread executes a background file remove operation.
 */
public class BackupFileRemoverThread extends Thread
{

	private final String logPrefix = "[Thread][Job][BackupFileRemover]";

	private ArrayList deleted;

	private ArrayList errors;

	private String backupSetName;

	private BackupDeltaCollector job;

	public BackupFileRemoverThread(BackupDeltaCollector job, String bsetName)
	{
		// Initialize the backup set name.

		if (bsetName != null && !"".equals(bsetName))
		{
			this.backupSetName = bsetName;
		}// if
		else
		{
			this.backupSetName = job.getBackupDir();
		}// else

		// Initialize this thread with the appropriate settings.

		this.job = job;
		this.deleted = new ArrayList();
		this.errors = new ArrayList();
	}// func

	public ArrayList getDeleted()
	{
		return (deleted);
	}// func

	public ArrayList getErrors()
	{
		return (errors);
	}// func

	public boolean isCancelled()
	{
		// Cancellation is the job's done flag, so cancelling here also marks the job done.
		return (job.isDone());
	}// func

	public void setCancelled(boolean b)
	{
		job.setDone(b);
	}// func

	public void run()
	{
		execute();
	}// func

	private void execute()
	{
		try
		{
			// Perform the file remove operation.

			removeFiles();
		}// try
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure marks the job done. Entries already collected in deleted and errors
			// stay.
			job.setDone(true);
		}// catch
		catch (Throwable t)
		{
			t.printStackTrace();
			job.setDone(true);
		}// catch
	}// func

	private void removeFiles() throws IOException
	{
		// No included paths means the whole backup set is removed rather than individual files.
		if (job.getIncludedPaths() == null || job.getIncludedPaths().size() == 0)
		{
			removeBackupSet();
			return;
		}

		// Create the backup set iterator.

		BackupItemList items = new BackupItemList();

		// Remove files from the destination.
		if (job.getDestDir() != null && !"".equals(job.getDestDir()))
		{
			// A non-empty destination dir selects scanning the destination; otherwise the source
			// is scanned.
			job.scanDestination(items, deleted, errors);
		}// if
		else
		// Remove files from the source.
		{
			job.scanSource(items, deleted, errors);
		}// else
	}// func

	private void removeBackupSet() throws IOException
	{
		job.finish();

		// The job is finished first, then one "BSET" record named after the backup set stands for
		// the whole removal.
		deleted.add(
				new IdentifiedBackupItem(0L, backupSetName, "", "", "BSET"));

		job.setDone(true);
	}// func
}// class
