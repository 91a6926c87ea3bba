/*
 * For VMHostVCenter data sources it replaces the four file-task factories with VM-specific tasks
 * and records each file's full path as pending; other sources get the superclass tasks. tryStart,
 * reached from onInit and onError, sets the suspend flag and clones the VM from the saved state.
 * If the clone returns null it lifts the flag again. While suspended, shouldSkip reports true and
 * can drain the queue and pause the worker pools. setSavedState resets done and lifts the
 * suspension, and seenPaths is the synchronized path list that SeenPathBackupTask reads and fills.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.DeleteFileTask;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.FileUpdateTask;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;
import com.ixdaria.obc.core.bset.file.NewFileTask;
import com.ixdaria.obc.core.bset.file.UpdatePermissionRequestTask;

import java.util.ArrayList;

public class PendingFileBackupTask extends LocalBackupTask {
	/**
	 * Set only through setSavedState; without it tryStart does nothing.
	 */
	private Object savedState = null;
	/**
	 * Set by a successful clone or by markDone, and cleared by setSavedState; SeenPathBackupTask
	 * checks it before ignoring a cancel.
	 */
	private boolean done = false;
	private boolean suspended2 = false;
	/**
	 * Each path is stored once, and every access holds this object's lock.
	 */
	private ArrayList seenPaths = new ArrayList();
	/**
	 * Full paths of files handed to a VM-specific task, each stored once.
	 */
	private ArrayList pendingPaths = new ArrayList();

	public PendingFileBackupTask(ChangeFileInputBackupSet inputSet, AppConfig config, BackupSet profile, String hostId, BackupSetEvent event, String backupSetId, boolean localBackup, VMHost host) {
		// Null goes to the superclass in the argument slot between localBackup and host.
		super(inputSet, config, profile, hostId, event, backupSetId, localBackup, null, host);
	}

	protected NewFileTask createNewFileTask(BackupFile3 file) throws FileTaskException {
		if (this.dataSource instanceof VMHostVCenter) {
			this.addPendingPath(file);
			return new VMwareFileBackupWithLocal(this, file, this.context, this.changeFileInput, this.mapiManager, this.ioManager, this.dataSource);
		} else {
			return super.createNewFileTask(file);
		}
	}

	protected FileUpdateTask createUpdateFileTask(BackupFile3 file, String detail) throws FileTaskException {
		if (this.dataSource instanceof VMHostVCenter) {
			this.addPendingPath(file);
			return new VMwareFolderBackupWithLocal(this, file, this.context, detail, this.changeFileInput, this.mapiManager, this.ioManager, this.dataSource);
		} else {
			return super.createUpdateFileTask(file, detail);
		}
	}

	protected DeleteFileTask createDeleteFileTask(BackupFile3 file) throws FileTaskException {
		if (this.dataSource instanceof VMHostVCenter) {
			this.addPendingPath(file);
			return new SeenPathBackupTask(this, file, this.context, this.changeFileInput, this.mapiManager);
		} else {
			return super.createDeleteFileTask(file);
		}
	}

	protected UpdatePermissionRequestTask createUpdatePermissionTask(BackupFile3 file) throws FileTaskException {
		if (this.dataSource instanceof VMHostVCenter) {
			this.addPendingPath(file);
			return new VMwareUnchangedFolderBackup(this, file, this.context, this.changeFileInput, this.mapiManager);
		} else {
			return super.createUpdatePermissionTask(file);
		}
	}

	// Returns true while suspended; when asked, first drains the queued files and suspends the worker pools.
	protected boolean shouldSkip(boolean drain) {
		if (!this.suspended2) {
			return false;
		} else {
			if (drain) {
				try {
					BackupFile3 queued = null;

					// Each queued file is counted with false before it is dropped, until the queue
					// is empty or the task is stopped.
					while (!this.stopped && (queued = this.taskQueue.poll()) != null) {
						this.statistics.countObject(queued, false);
						this.taskQueue.remove(queued);
					}

					this.requestPool.setSuspended(true);
					this.generateGroup.setSuspended(true);
				} catch (Exception e) {
					// A failure here is only printed, and the method still returns true.
					e.printStackTrace();
				}
			}

			return true;
		}
	}

	public void onInit() {
		this.tryStart();
	}

	public void onError(Exception error) {
		this.tryStart();
	}

	public synchronized boolean tryStart() {
		// Returns false for non-VM sources or when no saved state is set, and returns true without
		// cloning again while already suspended.
		if (this.dataSource instanceof VMHostVCenter && this.savedState != null) {
			if (this.suspended2) {
				return true;
			} else {
				// The flag is set before cloning and cleared again when cloneVm returns null.
				this.suspend();
				if (((VMHostVCenter) this.dataSource).cloneVm(this.savedState) != null) {
					this.done = true;
					return true;
				} else {
					this.unsuspend();
					return false;
				}
			}
		} else {
			return false;
		}
	}

	protected synchronized void suspend() {
		this.suspended2 = true;
	}

	protected synchronized void unsuspend() {
		// Acts only while suspended, so after the first call, repeated calls leave the pools and
		// the cancel flag untouched.
		if (this.suspended2) {
			this.suspended2 = false;
			this.requestPool.setSuspended(false);
			this.generateGroup.setSuspended(false);
			this.changeFileInput.setCancelled(false);
		}

	}

	/**
	 * A new state clears done and lifts any suspension, so the next tryStart clones from it.
	 */
	public void setSavedState(Object state) {
		this.savedState = state;
		this.done = false;
		this.unsuspend();
	}

	public boolean isDone() {
		return this.done;
	}

	public void markDone() {
		this.done = true;
	}

	public synchronized void clearSeenPaths() {
		this.seenPaths.clear();
	}

	public synchronized boolean hasSeenPath(String path) {
		return this.seenPaths.contains(path);
	}

	public synchronized void addSeenPath(String path) {
		// The check and the add run under one reentrant lock, so two callers cannot both add the
		// same path.
		if (!this.hasSeenPath(path)) {
			this.seenPaths.add(path);
		}

	}

	protected void addPendingPath(BackupFile3 file) {
		if (!this.isPending(file)) {
			this.pendingPaths.add(file.getFullPath());
		}

	}

	public void clearPendingPaths() {
		this.pendingPaths.clear();
	}

	public boolean isPending(BackupFile3 file) {
		// A null file is never pending.
		return file != null && this.pendingPaths.contains(file.getFullPath());
	}

	protected int getRollingUnit(String name) {
		// Returns 256 for every name.
		return 256;
	}
}
