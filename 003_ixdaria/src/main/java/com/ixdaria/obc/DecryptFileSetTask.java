/*
 * Restore file-set task for decryption that reuses RestoreFileSet and creates a FileDecryptor for
 * each file it restores.
 */
package com.ixdaria.obc;

import java.io.File;

public class DecryptFileSetTask extends RestoreFileSet {
	public DecryptFileSetTask(
			RequestTask task,
			RestoreFile2 fileSet,
			File dstFileSet,
			String rsetFolderId) {
		super(task, fileSet, dstFileSet, rsetFolderId);
	}

	public DecryptFileSetTask(
			RequestTask task,
			RestoreFile2 fileSet,
			File dstRsetFile,
			String rsetFolderId,
			BlockDB indexCache,
			BlockDB sessionCache) {
		// This constructor also passes the index and session BlockDB caches to the superclass.
		super(task, fileSet, dstRsetFile, rsetFolderId, indexCache, sessionCache);
	}

	public void finishRestore() {
		// Clears the delta cache only when the inherited indexStore is set.
		if (indexStore != null)
			clearDeltaCache();
	}

	public RestoreFileTask2 newRestoreTask(
			RestoreFile file,
			File backupFile,
			File rsetFile,
			String rsetFolderName,
			boolean isAP) {
		return new FileDecryptor(context, file, this, backupFile, rsetFile, rsetFolderName, isAP);
	}
}
