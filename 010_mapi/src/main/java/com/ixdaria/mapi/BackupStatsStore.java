package com.ixdaria.mapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * The job statistics of the backup sets, one properties file per set: the last job per category
 * and per destination, and the saved information of a job.
 */
public class BackupStatsStore
{
	private final File dir;

	public BackupStatsStore(File dir)
	{
		this.dir = dir;
	}

	private File file(String backupSetId)
	{
		return new File(dir, backupSetId + ".properties");
	}

	private synchronized Properties load(String backupSetId) throws IOException
	{
		Properties p = new Properties();
		File f = file(backupSetId);
		if (f.exists())
		{
			InputStream in = new FileInputStream(f);
			try
			{
				p.load(in);
			}
			finally
			{
				in.close();
			}
		}
		return p;
	}

	private synchronized void save(String backupSetId, Properties p) throws IOException
	{
		dir.mkdirs();
		OutputStream out = new FileOutputStream(file(backupSetId));
		try
		{
			p.store(out, "backup statistics of set " + backupSetId);
		}
		finally
		{
			out.close();
		}
	}

	/** The last job of the set in the category; "" when there is none. */
	public String getLastJobId(String category, String backupSetId) throws IOException
	{
		return load(backupSetId).getProperty(category + ".last", "");
	}

	/** The last job of the set on the destination; "" when there is none. */
	public String getDestinationLastJobId(String category, String backupSetId, String destinationId) throws IOException
	{
		return load(backupSetId).getProperty(category + "." + destinationId + ".last", "");
	}

	/** Records a finished job of the set on a destination. */
	public synchronized void recordJob(String category, String backupSetId, String destinationId, String jobId)
		throws IOException
	{
		Properties p = load(backupSetId);
		p.setProperty(category + ".last", jobId);
		p.setProperty(category + "." + destinationId + ".last", jobId);
		save(backupSetId, p);
	}

	public ArrayList loadJobInfo(String backupSetId, String jobId) throws IOException
	{
		String v = load(backupSetId).getProperty("job." + jobId);
		return v == null || "".equals(v) ? new ArrayList() : new ArrayList(Arrays.asList(v.split("\\n")));
	}

	public synchronized void saveJobInfo(String backupSetId, String jobId, ArrayList info) throws IOException
	{
		Properties p = load(backupSetId);
		p.setProperty("job." + jobId, String.join("\n", info));
		save(backupSetId, p);
	}
}
