package com.ixdaria.obx.core.restore.file;

import java.io.File;

/** The restore of one backed-up file to its output file, run as a task of a restorer. */
public abstract class RestoreFileSet implements Runnable
{
	public abstract File getOutputFile();
}
