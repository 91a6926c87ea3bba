/*
 * Keeps the session-backed logging and job matching of DefaultRestoreFilter but hands each file's
 * selection decision to the owning ThrottledRestorer.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.obx.core.restore.file.FileRestoreSession;

class DelegatingRestoreFilter extends DefaultRestoreFilter
{
	final ThrottledRestorer owner;

	DelegatingRestoreFilter(ThrottledRestorer owner, FileRestoreSession fmext)
	{
		super(fmext);
		this.owner = owner;
	}

	@Override
	public boolean isSelected(RestoreFileRecord fileRecord)
	{
		// Packs the record's job, set, source, hash, path and size into a RestoreTarget for the
		// owner's shouldRestore.
		return this.owner.shouldRestore(new RestoreTarget(fileRecord.getBackupJob(), fileRecord.getBackupSet(), fileRecord.getBackupSource(), fileRecord.getHash(), fileRecord.getFilePath(), fileRecord.getSize()));
	}
}
