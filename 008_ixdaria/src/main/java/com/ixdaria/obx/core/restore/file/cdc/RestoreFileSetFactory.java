package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.restore.file.RestoreFileSet;

/** Makes the restore file set of a backed-up file: where and how the restore command writes it. */
public interface RestoreFileSetFactory
{
	RestoreFileSet create(RestoreFile file);
}
