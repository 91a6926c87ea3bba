/*
 * A concrete restore task that only forwards the job control, file, delta blocks, destination
 * folder and path prefix to AbstractRestoreTask. HyperVFileSet creates one per file by default.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.util.ArrayList;

import com.ixdaria.obx.core.restore.file.AbstractRestoreTask;
import com.ixdaria.obx.core.restore.file.RestoreFile;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

/**
 * Restores one file of a Hyper-V file set.
 */
public class RestoreTask extends AbstractRestoreTask
{
	public RestoreTask(RestoreJobControl ctx, RestoreFile file, ArrayList delta, File dstDir, String prefix)
	{
		super(ctx, file, delta, dstDir, prefix);
	}
}
