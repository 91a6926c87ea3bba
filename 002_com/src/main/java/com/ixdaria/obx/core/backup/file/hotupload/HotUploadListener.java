package com.ixdaria.obx.core.backup.file.hotupload;

import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.List;

/**
 * Takes the items a collector found and uploads them as they come.
 */
public interface HotUploadListener
{
	void process(BackupSet backupSet, List items, Object context) throws Exception;
}
