package com.ixdaria.obx.core.restore.file.cdc.output;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSet;
import com.ixdaria.obx.core.restore.file.RestoreProgress;

/** A file being restored as its outputs see it: the backed-up file, the restore file set that places it, and its progress. */
public class RestoreFileInfo extends RestoreFile
{
	private final RestoreFileSet restoreFileSet;
	private final RestoreProgress progressUtil;

	public RestoreFileInfo(FileRestoreSession owner, RestoreFile file, RestoreFileSet restoreFileSet)
	{
		super(file);
		this.restoreFileSet = restoreFileSet;
		this.progressUtil = new RestoreProgress(owner.skipProgressCount ? null : owner.progress);
	}

	/** Null when the file set gave none (the file is then only checked, not written). */
	public RestoreFileSet getRestoreFileSet()
	{
		return restoreFileSet;
	}

	public RestoreProgress getProgressUtil()
	{
		return progressUtil;
	}
}
