package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.cloudbacko.RestoreFileRecord;

/**
 * Accepts a record only if the owner includes an entry built from its path, backup job, type,
 * size, modification time and index key.
 */
class RestoreRecordFilter implements FileFilter
{
    final AbstractRestoreFileSet owner;

    RestoreRecordFilter(AbstractRestoreFileSet owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean accept(RestoreFileRecord file)
    {
        return owner.isFileIncluded(new RestoreFileEntry(file.getFullPath(), file.getBackupJob(), file.getType(), file.getSize(), file.getLastModified(), file.getIndexKey()));
    }
}
