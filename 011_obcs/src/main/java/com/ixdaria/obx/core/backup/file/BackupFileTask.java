/*
 * Holds the job's index lines in memory and writes them in one append when the job ends, while the
 * report's counts are updated on each file. addFile and complete are synchronized on the task, so
 * lines added by several upload threads are kept and cannot interleave with the write.
 */
package com.ixdaria.obx.core.backup.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import com.ixdaria.obcs.BackupReport;
import com.ixdaria.obx.core.action.backup.file.BackupFileCmd;
import com.ixdaria.obx.cxp.cloud.AbstractFilter;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The record of one backup job: each file stored is counted in the job's report and, when the
 * job ends, added to the set's file index ({@code path<TAB>size<TAB>job} per line).
 */
public class BackupFileTask
{
	protected final Object projectInfo;
	protected final BackupSetEvent backupSetEvent;
	protected final BackupSet backupSet;
	protected final String destinationIds;
	protected final String scheduleHour;
	protected final String backupJobId;
	protected final int taskOptions;
	/**
	 * Null when the task is built with the shorter constructor.
	 */
	protected final BackupFileManager fileManager;
	protected final BackupSetEvent progressListener;
	protected final BackupReport backupStats;
	protected final List<AbstractFilter> fileFilterList;
	/**
	 * Null when the task is built with the shorter constructor.
	 */
	protected final ShadowCopy shadowCopy;
	protected final File fileIndex;
	protected final BackupFileCmd<?, ?> cmd;
	/**
	 * Kept until complete(); when complete() is never called, none of these lines reach the index.
	 */
	private final List<String> lines = new ArrayList<String>();

	public BackupFileTask(Object projectInfo, BackupSetEvent event, BackupSet backupSet, String destinationIds, String scheduleHour, String backupJobId, int taskOptions, BackupFileManager fileManager, BackupSetEvent progressListener, BackupReport backupStats, List<AbstractFilter> fileFilterList, ShadowCopy shadowCopy, File fileIndex, BackupFileCmd<?, ?> cmd)
	{
		this.projectInfo = projectInfo;
		this.backupSetEvent = event;
		this.backupSet = backupSet;
		this.destinationIds = destinationIds;
		this.scheduleHour = scheduleHour;
		this.backupJobId = backupJobId;
		this.taskOptions = taskOptions;
		this.fileManager = fileManager;
		this.progressListener = progressListener;
		this.backupStats = backupStats;
		this.fileFilterList = fileFilterList;
		this.shadowCopy = shadowCopy;
		this.fileIndex = fileIndex;
		this.cmd = cmd;
	}

	public BackupFileTask(Object projectInfo, BackupSetEvent event, BackupSet backupSet, String destinationIds, String scheduleHour, String backupJobId, int taskOptions, BackupSetEvent progressListener, BackupReport backupStats, List<AbstractFilter> fileFilterList, File fileIndex, BackupFileCmd<?, ?> cmd)
	{
		this(projectInfo, event, backupSet, destinationIds, scheduleHour, backupJobId, taskOptions, null, progressListener, backupStats, fileFilterList, null, fileIndex, cmd);
	}

	/** Records a file that was stored at the destination. */
	public synchronized void addFile(String path, long size)
	{
		// The report counts the size at once; the index line waits for complete().
		backupStats.addFile(size);
		// Example: path C:\a.txt with 120 bytes gives the line C:\a.txt, TAB, 120, TAB, then the
		// job ID.
		lines.add(path + "\t" + size + "\t" + backupJobId);
	}

	/** Adds the job's files to the set's file index. */
	public synchronized void complete(BackupReport report) throws IOException
	{
		// Creates the index's folder when it does not exist yet.
		fileIndex.getParentFile().mkdirs();
		// Opened for appending, so earlier jobs' lines stay, and written as UTF-8 whatever the
		// platform's default charset.
		try (Writer w = new FileWriter(fileIndex, StandardCharsets.UTF_8, true))
		{
			for (String l : lines)
			{
				w.write(l);
				// Each line ends with '\n' on every platform.
				w.write('\n');
			}
		}
	}
}
