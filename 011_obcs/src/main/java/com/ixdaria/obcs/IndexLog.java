/*
 * Finds a job's index logs: the files named after the job whose parent folder is called Index.
 */
package com.ixdaria.obcs;

import com.ixdaria.obx.core.AppHome;

import java.io.File;
import java.util.List;

/**
 * The index log of a backup job: LOG_ROOT/SET/Index/JOB.EXT.
 */
public class IndexLog extends JobLog
{
	public static final String FOLDER = "Index";

	public IndexLog(AppHome home, File file, String fileName, String extension)
	{
		super(home, file, fileName, extension);
	}

	public static List<File> findLogFiles(File logRoot, String jobName)
	{
		// True keeps only files inside an Index folder, the reverse of JobLog's lookup.
		return findLogFiles(logRoot, jobName, true);
	}
}
