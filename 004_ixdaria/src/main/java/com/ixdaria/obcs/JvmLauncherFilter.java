package com.ixdaria.obcs;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters in files with a name ending with JW.EXE.
 * 
 */
class JvmLauncherFilter implements FilenameFilter {
	private final AbstractBackupSetScheduler scheduler;

	JvmLauncherFilter(AbstractBackupSetScheduler scheduler) {
		this.scheduler = scheduler;
	}
	/** {@inheritDoc}
	 * @see java.io.FilenameFilter#accept(File, String)
	 */
	public boolean accept(File dir, String name) {
		if (name == null) {
			return false;
		}
		else if (name.toUpperCase().endsWith("JW.EXE")) {
			return true;
		}
		else {
			return false;
		}
	}

}
