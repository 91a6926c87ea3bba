package com.ixdaria.obx.core.backup.file;

import com.ixdaria.obx.core.profile.BackupFileLocal;

import java.io.File;

/**
 * Finds the local file of an index record (such as through a snapshot or a path mapping).
 */
public interface FileResolver
{
	File resolve(BackupFileLocal file);
}
