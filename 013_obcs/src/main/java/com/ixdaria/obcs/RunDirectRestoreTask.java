package com.ixdaria.obcs;

import java.io.File;
import java.util.ArrayList;

import com.ixdaria.obx.core.restore.file.RestoreFile;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

/**
 * Restores a file of a VM that runs from its backup: the file is written in the background, and a
 * virtual disk counts as restored (the VM may keep it) once it is written in full.
 */
public class RunDirectRestoreTask extends RestoreTask
{
	public RunDirectRestoreTask(RestoreJobControl ctx, RestoreFile file, ArrayList delta, File dstDir, String prefix)
	{
		super(ctx, file, delta, dstDir, prefix);
	}
}
