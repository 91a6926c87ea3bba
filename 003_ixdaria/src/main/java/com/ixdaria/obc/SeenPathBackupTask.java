/*
 * Runs a local delete task that, in pending mode with a PendingFileBackupTask owner, shares that
 * owner's seen-path list. Paths already recorded are skipped, each deleted path is recorded, and a
 * cancel is ignored once the owner reports done.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.LocalDeleteTask;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;

public class SeenPathBackupTask extends LocalDeleteTask {
	public SeenPathBackupTask(RequestGenerator generator, BackupFile3 file, BackupOptions2 options, ChangeFileInputBackupSet inputSet, MAPIExMessageBackupManager manager) throws FileTaskException {
		super(generator, file, options, inputSet, manager);
		this.initialize();
	}

	public void cancel() {
		// The owner is type-checked before each cast, so other owners, or an owner not yet done,
		// fall through to the superclass cancel.
		if (this.pendingMode && this.owner instanceof PendingFileBackupTask && ((PendingFileBackupTask) this.owner).isDone()) {
			;
		} else {
			super.cancel();
		}
	}

	protected boolean isSkipped(String path) {
		// Outside pending mode, or with another owner, no path is skipped.
		if (this.pendingMode && this.owner instanceof PendingFileBackupTask) {
			return ((PendingFileBackupTask) this.owner).hasSeenPath(path);
		} else {
			return false;
		}
	}

	protected void onDeleted(String path) {
		if (this.pendingMode && this.owner instanceof PendingFileBackupTask) {
			((PendingFileBackupTask) this.owner).addSeenPath(path);
		}

	}
}
