package com.ixdaria.obcs;

import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.rpt.AbstractReport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The report of one backup job to one destination: counts of the files uploaded and failed, how
 * the job ended and why; written to a text file under the set's report folder.
 */
public class BackupReport extends AbstractReport
{
	/** A key telling why the job ended early (such as "BS_STOP_BY_USER"), or null. */
	public String reason = null;

	private final BackupSet backupSet;
	private final AbstractDestination destination;
	private final String jobId;
	private final File reportFile;
	private int fileCount = 0;
	private int errorCount = 0;
	private long totalSize = 0;

	public BackupReport(BackupSet backupSet, AbstractDestination destination, String jobId, File reportDir)
	{
		this.backupSet = backupSet;
		this.destination = destination;
		this.jobId = jobId;
		this.reportFile = new File(reportDir, jobId + "_" + (destination == null ? "" : destination.getID()) + ".txt");
	}

	public synchronized void addFile(long size)
	{
		fileCount++;
		totalSize += size;
	}

	public synchronized void addError()
	{
		errorCount++;
	}

	public int getFileCount()
	{
		return fileCount;
	}

	public int getErrorCount()
	{
		return errorCount;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	public String getReportFile()
	{
		return reportFile.getAbsolutePath();
	}

	/** Writes the report file; a failure to write is told on the error stream only. */
	public void write()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("BackupSet=").append(backupSet.getName()).append(" (").append(backupSet.getID()).append(")\n");
		sb.append("Destination=").append(destination == null ? "" : destination.getName()).append('\n');
		sb.append("Job=").append(jobId).append('\n');
		sb.append("Status=").append(status).append('\n');
		sb.append("Files=").append(fileCount).append('\n');
		sb.append("Size=").append(totalSize).append('\n');
		sb.append("Errors=").append(errorCount).append('\n');
		if (message != null)
		{
			sb.append("Message=").append(message).append('\n');
		}
		try
		{
			reportFile.getParentFile().mkdirs();
			Files.write(reportFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			System.err.println("[BackupReport.write] " + e);
		}
	}
}
