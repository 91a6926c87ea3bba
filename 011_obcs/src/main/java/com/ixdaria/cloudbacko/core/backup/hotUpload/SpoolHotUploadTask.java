package com.ixdaria.cloudbacko.core.backup.hotUpload;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.backup.file.SpoolFileManager;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.gwsbackup.JobContext;
import com.ixdaria.obcs.BackupReport;
import com.ixdaria.obx.core.backup.hotUpload.HotUploadTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Hot upload of a spooled backup: uploads what the spool area of the job holds, each file under
 * its source path.
 */
public class SpoolHotUploadTask extends HotUploadTask
{
	protected final long backupTime;
	protected final JobContext jobContext;
	protected final File spoolDir;

	public SpoolHotUploadTask(BackupSet backupSet, BackupSetEvent backupSetEvent, BackupReport backupStats, long backupTime, JobContext jobContext, File spoolDir, SpoolFileManager fileManager)
	{
		super(backupSet, backupSetEvent, backupStats, fileManager, true);
		this.backupTime = backupTime;
		this.jobContext = jobContext;
		this.spoolDir = spoolDir;
	}

	/** The given paths are ignored: the spool area holds what is uploaded. */
	public void upload(List<String> paths) throws Exception
	{
		File[] children = spoolDir.listFiles();
		if (children == null)
		{
			return;
		}
		Arrays.sort(children);
		for (File c : children)
		{
			upload(c, File.separator + c.getName());
		}
	}

	/** The spool area holds only what the scan accepted, inside the set's own working folder. */
	protected boolean accept(File f)
	{
		return true;
	}
}
