/*
 * Backup-source tree for a database backup set. prepare fetches the set's backup manager from
 * AppContext, requires it to be a PostgreSQLBackupManager, and takes its selected names; nodes are
 * built as PostgreSQLTreeNode through createNode. Validation rejects system-schema nodes with
 * their own message before the base checks apply.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.AppContext;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.PostgreSQLBackupManager;
import com.ixdaria.obx.core.backup.file.BackupManager;

import javax.swing.Icon;

public class PostgreSQLTreeExplorer extends TreeLoaderBase
{

    public PostgreSQLTreeExplorer(RestoreItemTable parent)
    {
        super(parent);
    }

    @Override
    protected void prepare() throws Exception
    {
        BackupManager bm = AppContext.getBackupManager(backupSet);
        // Any other manager type, or null, stops preparation with an exception, so sourceFile and
        // selectedNames are set only for a matching manager.
        if (bm instanceof PostgreSQLBackupManager)
        {
            this.sourceFile = (PostgreSQLBackupManager) bm;
            this.selectedNames = sourceFile.getSelectedNames();
        }
        else
        {
            throw new Exception("[JPostgreSQLTreeExplorer.init] Backup manager is invalid");
        }
    }

    @Override
    protected String getRootPath()
    {
        return "PostgreSQL";
    }

    protected PostgreSQLTreeNode newTreeNode(Object userObject, Icon icon, String text, boolean expandable)
    {
        // Each node's checkable flag is the value isSelectionEnabled returns when the node is
        // created.
        return new PostgreSQLTreeNode(this, userObject, backupSet, icon, text, expandable, isSelectionEnabled());
    }

    /** override for validation on system database. */
    @Override
    protected String getValidationMessage(ExplorerNode node)
    {
        // A system schema gets this message without reaching the base validation.
        if (node instanceof PostgreSQLTreeNode && ((PostgreSQLTreeNode) node).isSystemSchema())
        {
            return Messages.bundle.getMessage("NOT_SUPPORT_TO_BACKUP_SYSTEM_SCHEMA_MSG");
        }

        return super.getValidationMessage(node);
    }

    @Override
    protected FolderNode createNode(Object userObject, Icon icon, String text, boolean expandable)
    {
        return newTreeNode(userObject, icon, text, expandable);
    }

}
