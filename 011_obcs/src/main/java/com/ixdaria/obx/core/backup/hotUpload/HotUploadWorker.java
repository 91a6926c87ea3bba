package com.ixdaria.obx.core.backup.hotUpload;

import com.ixdaria.afc.bfs.cloud.CloudBfsException;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.ani.util.FileInfo;
import com.ixdaria.obx.core.BackupAgent;
import com.ixdaria.obx.core.backup.file.FileResolver;
import com.ixdaria.obx.core.profile.BackupFileLocal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uploads the files of a hot upload in groups of a given size through the backup agent. With
 * change tokens enabled, each file's token (given by the destination on upload) is kept in the
 * index, and cleared for a file that changed on disk since its record was made.
 */
public class HotUploadWorker
{
	/** Accepts an index record whose file is unchanged on disk. */
	public interface ChangeFilter
	{
		boolean accept(FileInfo dbFile, boolean checkSize, boolean checkModified, boolean checkType);
	}

	protected final BackupAgent agent;
	protected final FileResolver fileResolver;
	protected final HotUploadTask hotUpload;
	protected final BackupSetEvent backupSetEvent;
	protected final String hotUploadGroupName;
	protected final int hotUploadGroupSize;
	protected volatile boolean stopped = false;
	protected final BackupAgent indexDb;
	protected ChangeFilter changeFilter;
	private HotUploadFileGroup group;
	private int groupCount = 0;

	public HotUploadWorker(BackupAgent agentInterface, FileResolver fileResolver, HotUploadTask hotUpload, BackupSetEvent event, String hotUploadGroupName, int hotUploadGroupSize) throws CloudBfsException
	{
		if (hotUploadGroupSize < 1)
		{
			throw new CloudBfsException("Hot upload group size must be positive: " + hotUploadGroupSize);
		}
		this.agent = agentInterface;
		this.indexDb = agentInterface;
		this.fileResolver = fileResolver;
		this.hotUpload = hotUpload;
		this.backupSetEvent = event;
		this.hotUploadGroupName = hotUploadGroupName;
		this.hotUploadGroupSize = hotUploadGroupSize;
		this.changeFilter = (dbFile, checkSize, checkModified, checkType) -> {
			File f = new File(dbFile.getPath());
			if (!f.exists() || (checkType && f.isDirectory() != dbFile.isDir()))
			{
				return false;
			}
			return (!checkSize || dbFile.isDir() || f.length() == dbFile.getSize()) && (!checkModified || f.lastModified() == dbFile.getLastModified());
		};
	}

	public void stop()
	{
		stopped = true;
	}

	protected boolean isChangeTokenEnabled()
	{
		return false;
	}

	/** Adds a file; a full group is uploaded. */
	public void add(BackupFileLocal file, ArrayList<Integer> statusList) throws Exception
	{
		if (group == null)
		{
			group = new HotUploadFileGroup(hotUploadGroupName + "-" + (++groupCount));
		}
		group.addFile(file);
		if (group.size() >= hotUploadGroupSize)
		{
			flush(statusList);
		}
	}

	/** Uploads the files added since the last upload. */
	public void flush(ArrayList<Integer> statusList) throws Exception
	{
		HotUploadFileGroup g = group;
		group = null;
		if (g == null || stopped)
		{
			return;
		}
		Map<BackupFileLocal, String> oldTokens = new HashMap<BackupFileLocal, String>();
		for (Iterator<BackupFileLocal> it = g.fileIterator(); it.hasNext();)
		{
			BackupFileLocal f = it.next();
			oldTokens.put(f, f.getChangeToken());
		}
		agent.upload(g);
		if (isChangeTokenEnabled())
		{
			for (Iterator<BackupFileLocal> it = g.fileIterator(); it.hasNext();)
			{
				BackupFileLocal f = it.next();
				updateChangeToken(f, statusList, g, oldTokens.get(f));
			}
		}
	}

	protected void updateChangeToken(BackupFileLocal mfi, ArrayList<Integer> statusList, HotUploadFileGroup hrc, String tempChangeToken)
	{
	}
}
