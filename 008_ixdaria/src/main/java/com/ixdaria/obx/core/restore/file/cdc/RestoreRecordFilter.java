package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.cloudbacko.DefaultRestoreFilter;
import com.ixdaria.cloudbacko.RestoreFileRecord;

/**
 * Accepts a record only if the owner includes an entry built from its backup job, backup set,
 * source type and path.
 */
class RestoreRecordFilter extends DefaultRestoreFilter
{
    final AbstractRestoreFileSet owner;

    RestoreRecordFilter(AbstractRestoreFileSet owner)
    {
        super(owner.context.getOwner());
        this.owner = owner;
    }

    @Override
    public boolean isSelected(RestoreFileRecord file)
    {
        return owner.isFileIncluded(new RestoreFileEntry(file.getBackupJob(), file.getBackupSet(), file.getBackupSource(), file.getFilePath()));
    }
}
