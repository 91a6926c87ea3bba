package com.ixdaria.obcs;

import com.ixdaria.obx.core.AppHome;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The log of one backup job: LOG_ROOT/SET/KIND/JOB.EXT, where JOB is the job's start time. A log
 * is named by its path under the log root without the extension, so its several files (.log,
 * .xml...) share one name.
 */
public class JobLog
{
	protected final AppHome home;

	protected final File file;

	protected final String fileName;

	protected final String extension;

	public JobLog(AppHome home, File file, String fileName, String extension)
	{
		this.home = home;
		this.file = file;
		this.fileName = fileName;
		this.extension = extension;
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * The job's log files under logRoot, leaving out index logs.
	 */
	public static List<File> findLogFiles(File logRoot, String jobName)
	{
		return findLogFiles(logRoot, jobName, false);
	}

	protected static List<File> findLogFiles(File logRoot, String jobName, boolean index)
	{
		List<File> found = new LinkedList<File>();
		collect(logRoot, jobName, index, found);
		return found;
	}

	private static void collect(File dir, String jobName, boolean index, List<File> found)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files)
		{
			if (f.isDirectory())
				collect(f, jobName, index, found);
			else if (f.getName().startsWith(jobName + ".") && IndexLog.FOLDER.equals(dir.getName()) == index)
				found.add(f);
		}
	}

	/**
	 * The log names of the files: their paths under the log root with no extension, each once.
	 */
	public static List<String> toFileNames(List<File> files)
	{
		Set<String> names = new LinkedHashSet<String>();
		for (File f : files)
		{
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			String job = dot < 0 ? name : name.substring(0, dot);
			File set = f.getParentFile().getParentFile();
			names.add(set.getName() + "/" + f.getParentFile().getName() + "/" + job);
		}
		return new LinkedList<String>(names);
	}

	public static File getLogFile(File logRoot, String fileName, String extension, boolean create)
	{
		File f = new File(logRoot, fileName + "." + extension);
		if (create)
			f.getParentFile().mkdirs();
		return f;
	}
}
