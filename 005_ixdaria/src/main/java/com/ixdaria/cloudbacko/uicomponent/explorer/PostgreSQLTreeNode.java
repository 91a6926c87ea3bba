/*
 * Source-tree node that reports itself as filtered exactly when its File user object names a
 * system schema, regardless of the backup set's own filters; it also keeps the explorer that built
 * it.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obcs.PostgreSQLBackupManager;

import java.io.File;

import javax.swing.Icon;

public class PostgreSQLTreeNode extends FolderNode
{
    final PostgreSQLTreeExplorer explorer;

    public PostgreSQLTreeNode(PostgreSQLTreeExplorer explorer, Object userObject, BackupSet backupSet, Icon icon, String text,
        boolean expandable, boolean checkable)
    {
        super(userObject, backupSet, icon, text, expandable, checkable);
        this.explorer = explorer;
    }

    @Override
    public boolean isFiltered()
    {
        return isSystemSchema();
    }

    final boolean isSystemSchema()
    {
        // Nodes whose user object is not a File are never treated as system schemas.
        if (!(userObject instanceof File)) return false;
        String fileName = ((File) userObject).getName();
        return PostgreSQLBackupManager.isSystemSchema(fileName);
    }

}
