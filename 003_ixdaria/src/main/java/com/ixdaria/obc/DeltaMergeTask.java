/*
 * Queue task that rebuilds a restored file by merging a base file with its delta dependencies and
 * writing the result to the file set's output stream. After a successful write, the consumed
 * inputs are deleted, or the base file is renamed to a temp path. run wraps merge so that any
 * failure is logged as a corrupt delta and the first one is kept in error. matches tells the queue
 * which tasks relate to this one, either by file name or by sharing the version tag with a later
 * backup time.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.QueueItem;
import com.ixdaria.afc.util.QueueTask;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DeltaMergeTask
	implements QueueTask
{
	public static final ObcRes res = AppConfig.getObcRes();

	private final RequestTask session; 

	private RestoreFileSet fileSet;

	private SleepTimer sleeper = new SleepTimer();

	private File targetFile;

	private File tempFile;

	private long modifiedTime = 0;

	private ArrayList dependencies;

	private ArrayList processedFiles = new ArrayList(64);

	private String fileName;

	private Throwable error;

	private long sourceTime;

	private String versionTag;

	public DeltaMergeTask(RequestTask session, RestoreFileSet fileSet, ArrayList dependencies, File targetFile, String fileName)
	{
		this.session = session;

		this.fileSet = fileSet;

		this.dependencies = dependencies;

		this.targetFile = targetFile;

		this.fileName = fileName;

		// The backup id is parsed as a yyyy-MM-dd-HH-mm-ss timestamp in milliseconds; matches uses
		// it to order merges that share a version tag.
		this.sourceTime = DebugUtil.parseDate(fileSet.getBackupId(), "yyyy-MM-dd-HH-mm-ss").getTime();

		this.versionTag = fileSet.getFileSetPath();
	}

	public boolean matches(QueueItem task)
	{
		if (task instanceof RestoreFileTask2)
		{
			String f = ((RestoreFileTask2)task).resolveHost();

			return this.fileName.equals(f);
		}

		if (task instanceof DeltaMergeTask)
		{
			DeltaMergeTask task2 = (DeltaMergeTask)task;

			String versionTag2 = task2.getVersionTag();

			// With the same version tag, this task matches only if its backup time is earlier,
			// e.g. 10:00 against 11:00 gives true and the reverse gives false.
			if(this.versionTag.equals(versionTag2))
			{
				return this.sourceTime < task2.getSourceTime();
			}
		}

		return false;
	}

	public void cleanup() { session.progressSink.setStatus(""); }

	public String getPath() { return fileName; }

	public File getFile() { return targetFile; }

	public ArrayList getDependencies() { return dependencies; }

	public void addProcessedFile(File f)
	{ if (!processedFiles.contains(f)) processedFiles.add(f); }

	public void setTempFile(File file) { tempFile = file; }

	public void setModifiedTime(long time) { modifiedTime = time; }

	public void run()
	{
		if (session.cancelled) return;

		try
		{ merge(); }

		catch(Throwable e)
		{
			// A failure after cancellation counts as a result of stopping and is not reported.
			if (session.cancelled) return;

			// Only the first failure is kept.
			if (error == null) error = e;

			String s = res.getMessage("DELTA_CORRUPT")+" ("+e.getMessage()+")";

			session.eventSink.logError(s);

			session.eventSink.updateProgress(s, "", -1);

			e.printStackTrace();
		}
	}

	public void merge()
		throws IOException
	{
		String msg = res.getMessage("MERGE_RESTORE_FILE")+" ("+fileName+")";

		session.eventSink.logMessage(msg);

		session.eventSink.updateProgress(res.getMessage("MERGE_RESTORE_FILE"), fileName, -1);

		// The base file is opened read-only, and the outer finally releases it even if opening the
		// output stream or merging fails.
		BufferedRandomAccessFile oldFile = new BufferedRandomAccessFile(
			targetFile,
			"r",
			16,
			33554432
		);

		try
		{
			OutputStream os = fileSet.openOutputStream();

			try
			{
				DeltaMerger deltaMerger = new DeltaMerger(
					oldFile, null, session.progressSink, dependencies, null
				);

				deltaMerger.writeTo(os);
			}
			finally
			{
				// On cancellation, the file set's extraction is stopped before the stream is
				// closed, for the two file set types that support this.
				if (session.cancelled && fileSet instanceof UntarRestoreTask)

					((UntarRestoreTask) fileSet).cancel();

				if (session.cancelled && fileSet instanceof RestoreTarTask)

					((RestoreTarTask) fileSet).stopExtractor();

				os.close();
			}

			// When the output went through an EncryptedPipe, the task pauses 2000 ms after closing
			// and before committing the inputs.
			if (os instanceof EncryptedPipe) sleeper.pause(2000);
		}
		finally { oldFile.release(); }

		session.updateDeltaStats(true, true, 0, 0);

		// Inputs are deleted or renamed only after a successful write, because an exception above
		// skips this step.
		commitMerge(this);

		RestoreFile2 entry = fileSet.getFileSetEntry();
		File localFile = fileSet.getLocalFile();

		// Without a local file there is nothing to timestamp; otherwise its modification time is
		// set from the file set entry's date.
		if (localFile == null) return;

		File tempFile = localFile;
		long modifiedTime = RestoreFileSet.parseDate(entry).getTime();

		FileUtil.setLastModified(tempFile, modifiedTime);
	}

	/**
	 * Synchronized on the class, so commits from concurrent merge tasks do not interleave their
	 * deletes and renames. Files already recorded through addProcessedFile are skipped.
	 */
	private static synchronized void commitMerge(DeltaMergeTask task)
	{
		ArrayList files = new ArrayList(task.dependencies.size() + 1);

		if (!task.processedFiles.contains(task.targetFile))

			files.add(task.targetFile);

		for (File dep : (ArrayList<File>) task.dependencies)
		{
			if (!task.processedFiles.contains(dep)) files.add(dep);
		}

		for (File file : (ArrayList<File>) files)
		{
			// The base file is moved to tempFile rather than deleted, replacing any file already
			// there, and it gets modifiedTime when that value is positive.
			if (file == task.targetFile && task.tempFile != null)
			{
				boolean fileExisted = FileUtil.exists(task.tempFile);

				//remove the file
				if (fileExisted) FileUtil.delete(task.tempFile);

				task.session.updateDeltaStats(true, true, 0, 0);

				FileUtil.rename(file, task.tempFile);

				if (task.modifiedTime > 0)

					FileUtil.setLastModified(task.tempFile, task.modifiedTime);

				continue;
			}

			// Every other input gets up to 10 delete attempts, each failure followed by a 500 ms
			// pause, so at most about 5 s of waiting. A file still present after that is left in
			// place without any report.
			for (int i = 0; i < 10; i++)
			{
				if (FileUtil.delete(file)) break;

				//sleep a bit and try again
				new SleepTimer().pause(500L);
			}
		}

	}

	public long getSourceTime()
	{ return sourceTime; }

	public String getVersionTag()
	{ return versionTag; }

}
