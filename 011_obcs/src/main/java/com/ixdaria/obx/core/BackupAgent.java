package com.ixdaria.obx.core;

import com.ixdaria.obx.core.backup.hotUpload.HotUploadFileGroup;
import com.ixdaria.obx.core.profile.BackupFileLocal;

import java.util.ArrayList;

/**
 * What a hot-upload worker uploads through: it stores a group of files at the destination (giving
 * each file the change token the destination keeps for it) and keeps the set's index.
 */
public interface BackupAgent
{
	void upload(HotUploadFileGroup group) throws Exception;

	/** Stores a file's record in the index; the status list tells which of its fields changed. */
	void updateFile(BackupFileLocal file, ArrayList<Integer> statusList);
}
