/*
 * Runs a delete-file task that ignores cancel while in pending mode when its owner is a
 * VMwareBackupSet that reports completion; every other case goes to the superclass cancel.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.DeleteFileTask;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;

public class SkippableBackupTask extends DeleteFileTask {
	public SkippableBackupTask(RequestGenerator generator, BackupFile3 file, BackupOptions2 options, ChangeFileInputBackupSet inputSet, MAPIExMessageBackupManager manager) throws FileTaskException {
		super(generator, file, options, inputSet, manager);
		this.initialize();
	}

	public void cancel() {
		// The owner's type is checked before the cast, so any other owner always cancels.
		if (this.pendingMode && this.owner instanceof VMwareBackupSet && ((VMwareBackupSet) this.owner).isCompleted()) {
			;
		} else {
			super.cancel();
		}
	}
}
