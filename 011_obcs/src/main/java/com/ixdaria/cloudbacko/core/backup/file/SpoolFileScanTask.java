/*
 * Fills a list owned by the caller with the paths of a backup set's selected sources that the
 * source filter accepts. Each run clears the list first, so it replaces the last result instead of
 * adding to it. Sources are split on a tab, the same separator SpoolFileManager uses.
 */
package com.ixdaria.cloudbacko.core.backup.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obcs.BackupReport;
import com.ixdaria.obx.core.backup.file.BackupFileTask;
import com.ixdaria.obx.cxp.cloud.AbstractFilter;

import java.io.File;
import java.util.ArrayList;

/**
 * The source scan of a spooled backup: lists the paths of the set's selected items that the
 * source filter accepts.
 */
public class SpoolFileScanTask implements Runnable
{
	protected final BackupSet backupSet;
	protected final AbstractFilter sourceFilter;
	protected final BackupSetEvent backupSetEvent;
	protected final String backupType;
	protected final BackupFileTask backupTask;
	protected final BackupReport backupStats;
	/**
	 * Shared with the caller: run writes its result here, and the caller reads the list after run
	 * returns.
	 */
	protected final ArrayList<String> pathList;

	public SpoolFileScanTask(BackupSet backupSet, AbstractFilter sourceFilter, BackupSetEvent backupSetEvent, String backupType, BackupFileTask backupTask, BackupReport backupStats, ArrayList<String> pathList)
	{
		this.backupSet = backupSet;
		this.sourceFilter = sourceFilter;
		this.backupSetEvent = backupSetEvent;
		this.backupType = backupType;
		this.backupTask = backupTask;
		this.backupStats = backupStats;
		this.pathList = pathList;
	}

	public void run()
	{
		pathList.clear();
		for (String source : backupSet.getSelectedSourceList())
		{
			// For a source such as "key\tC:/data" the path is "C:/data"; when the split gives
			// fewer than two parts, the whole source is used as the path.
			String[] tmp = StringUtil.split(source, "\t");
			String path = tmp.length >= 2 ? tmp[1] : source;
			// A null filter accepts every source, and the filter is given the path as a File, not
			// the full source string.
			if (sourceFilter == null || sourceFilter.accept(new File(path)))
			{
				pathList.add(path);
			}
		}
	}
}
