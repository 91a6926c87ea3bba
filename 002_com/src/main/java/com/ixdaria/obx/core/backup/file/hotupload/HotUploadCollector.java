package com.ixdaria.obx.core.backup.file.hotupload;

import java.util.List;

/**
 * Finds the items of a backup job that are to be uploaded.
 */
public abstract class HotUploadCollector
{
	public abstract List collect() throws Exception;
}
