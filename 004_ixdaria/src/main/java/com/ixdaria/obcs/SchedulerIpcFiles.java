/*
 * Holds two flag files, running and stop, in the ipc/Scheduler directory under a base directory,
 * and reports whether each is present. The running flag is given a 65000L argument to FlagFile and
 * the stop flag none. IOExceptions from removing or creating the flags are swallowed in every
 * method except releaseRunning and lockRunning, which pass them on. The four methods at the end
 * only delegate.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.io.IOException;

public class SchedulerIpcFiles {
	private static final String SCHEDULER_DIR = "ipc" + File.separator + "Scheduler";
	
	private File baseDir;
	
	private FlagFile runningLock;
	private FlagFile stopLock;
	
	private File runningFile;
	private File stopFile;
	
	public SchedulerIpcFiles(File baseDir) {
		this.baseDir = baseDir;
		
		File schedulerDir = new File(this.baseDir, SCHEDULER_DIR);
		
		this.runningFile = new File(schedulerDir, "running");
		this.runningLock = new FlagFile(
				this.runningFile,
				65000L
			);
		
		this.stopFile = new File(schedulerDir, "stop");
		this.stopLock = new FlagFile(this.stopFile);
	}
	
	public boolean isRunning() {
		return this.runningLock.isPresent();
	}
	
	/**
	 * Removes both flags, then creates the running flag again; a failure at any step skips the
	 * steps after it.
	 */
	public void resetLocks() {
		try {
			this.runningLock.remove();
			this.stopLock.remove();
			
			this.runningLock.create();
		}
		catch (IOException ioex) {
			// Ignore
		}
	}
	
	public void markRunning() {
		try {
			this.runningLock.remove();
		}
		catch (IOException ioex) {
			// Ignore
		}
	}
	
	public boolean isStopRequested() {
		return this.stopLock.isPresent();
	}
	
	public void requestStop() {
		try {
			this.stopLock.remove();
		}
		catch (IOException ioex) {
			// Ignore
		}
	}
	
	public File getRunningFile() {
		return this.runningFile;
	}

	public void releaseRunning() throws IOException {
		this.runningLock.create();
	}

	// The same operations under the names of the 6.5 helper threads.
	public void resetState() {
		resetLocks();
	}

	public void lockRunning() throws IOException {
		releaseRunning();
	}

	public void unlockStop() {
		requestStop();
	}

	public void unlockRunning() {
		markRunning();
	}
}
