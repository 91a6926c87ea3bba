package com.ixdaria.cloudbacko;

import com.ixdaria.afc.util.PermitPool;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreFileAction;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSetTask;

import java.io.File;

/** Restores the file of one bare-metal restore file action into the working dir, on a permit of the runner's pool. */
public class FileRestorer extends RestoreFileSetTask
{
	private final String path;
	private final RestoreFileAction action;

	public FileRestorer(FileRestoreSession session, DownloadFileSet downloadFileSet, File target, String path, RestoreFileAction action)
	{
		super(session, downloadFileSet, downloadFileSet.getDownloadList().get(0), target);
		this.path = path;
		this.action = action;
	}

	public void setReader(RestoreCacheManager reader)
	{
		setCacheManager(reader);
	}

	/** Queues the restore on the pool and returns; the pool counts it as active until it ends. */
	public void start(PermitPool permits)
	{
		permits.submit(this, "Restore " + path + " (" + action.getKey() + ")");
	}
}
