package com.ixdaria.obx.core.backup.hotUpload;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obcs.BackupReport;
import com.ixdaria.obx.core.backup.file.BackupFileException;
import com.ixdaria.obx.core.backup.file.BackupFileManager;
import com.ixdaria.obx.cxp.cloud.AbstractFilter;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads the files of a backup as the source is walked: each path (a folder with all it holds)
 * that the filters accept is stored through the file manager. A file that fails is logged and
 * counted, and the upload goes on.
 */
public class HotUploadTask
{
	/** Told of each file stored; asked whether to stop. */
	public interface FileListener
	{
		void fileUploaded(String path, long size);

		boolean isCancelled();
	}

	protected final BackupSet backupSet;
	protected final BackupSetEvent backupSetEvent;
	protected final BackupReport backupStats;
	protected final BackupFileManager fileManager;
	protected final boolean uploadAllowed;
	protected List<AbstractFilter> filters = new ArrayList<AbstractFilter>();
	protected FileListener fileListener;

	public HotUploadTask(BackupSet backupSet, BackupSetEvent backupSetEvent, BackupReport backupStats, BackupFileManager fileManager, boolean uploadAllowed)
	{
		this.backupSet = backupSet;
		this.backupSetEvent = backupSetEvent;
		this.backupStats = backupStats;
		this.fileManager = fileManager;
		this.uploadAllowed = uploadAllowed;
	}

	public void setFilters(List<AbstractFilter> filters)
	{
		this.filters = filters;
	}

	public void setFileListener(FileListener fileListener)
	{
		this.fileListener = fileListener;
	}

	protected boolean isCancelled()
	{
		return fileListener != null && fileListener.isCancelled();
	}

	/** Uploads the paths; nothing is stored when uploads are not allowed. */
	public void upload(List<String> paths) throws Exception
	{
		if (!uploadAllowed)
		{
			return;
		}
		for (String p : paths)
		{
			if (isCancelled())
			{
				return;
			}
			File f = new File(p);
			upload(f, f.getPath());
		}
	}

	protected boolean accept(File f)
	{
		for (AbstractFilter filter : filters)
		{
			if (!filter.accept(f))
			{
				return false;
			}
		}
		return true;
	}

	/** Stores a file or the files of a folder under the given path name. */
	protected void upload(File f, String path)
	{
		if (isCancelled() || !accept(f))
		{
			return;
		}
		if (f.isDirectory())
		{
			File[] children = f.listFiles();
			if (children == null)
			{
				return;
			}
			Arrays.sort(children);
			for (File c : children)
			{
				upload(c, path + File.separator + c.getName());
			}
			return;
		}
		try
		{
			fileManager.putFile(path, f);
			if (fileListener != null)
			{
				fileListener.fileUploaded(path, f.length());
			}
		}
		catch (BackupFileException e)
		{
			backupStats.addError();
			backupStats.message = e.getMessage();
			backupSetEvent.fireLogErrorEvent(e.getMessage());
		}
	}
}
