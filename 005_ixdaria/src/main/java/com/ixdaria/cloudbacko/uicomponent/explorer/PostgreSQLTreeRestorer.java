/*
 * Restore tree for database dump backups whose nodes are PostgreSQLRestorerNode. Its static checks
 * serve the restore panel: validateSelection first rejects a system schema, then rejects anything
 * isValidSelection refuses, each with a localized message wrapped in the
 * original-and-alternate-restoration text.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.PostgreSQLBackupManager;

import javax.swing.Icon;

/**
 * A {@link JSQLDumpTreeRestorer} for reading PostgreSQL DB backup summary.
 */
public class PostgreSQLTreeRestorer extends JSQLDumpTreeRestorer
{
    public PostgreSQLTreeRestorer(RestoreItemTable parent, RestoreSet wizard)
    {
        super(parent, wizard);
    }

    protected PostgreSQLRestorerNode createNode(RestoreFile file, RestoreProfile profile,
                                                Icon icon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable)
    {
        return new PostgreSQLRestorerNode(file, profile, icon, text, isRoot, isVisible, isRestorable, isSelectable, restoreSet);
    }

    /**
     * Validates that the user selected PostgreSQL DB files only.
     */
    public static void validateSelection(RestoreSet wizard, RestoreFile file)
        throws JRestoreWizardPanel.InvalidUserSelectException
    {
        // A missing restore set or file skips validation instead of failing it.
        if (wizard == null || file == null) return;
        if (PostgreSQLTreeRestorer.isSystemSchema(file))
        {
            throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle
                .getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION", Messages.bundle.getMessage("CANNOT_SELECT_SYSTEM_SCHEMA_MSG")));
        }
        else if (!PostgreSQLTreeRestorer.isValidSelection(file, wizard))
        {
            throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle
                .getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION", Messages.bundle.getMessage("CAN_ONLY_SELECT_DB_NODE_MSG")));
        }
    }

    /**
     * Tells alternate restoration can only select "PostgreSQL" node or a DB
     * node.
     */
    public static boolean isValidSelection(RestoreFile file, RestoreSet wizard) throws JRestoreWizardPanel.InvalidUserSelectException
    {
        // When everything is restored any file passes. Otherwise a file whose full path equals the
        // fixed root string passes, and any other file must be a dump file by type, object type
        // and full path.
        if (wizard.isRestoreAll()) return true;
        boolean result = false;
        if ("PostgreSQL".equals(file.getFullPath()))
        {
            if (file instanceof SQLDumpRestorerTreeNode.RestoreRootFile)
            {
                SQLDumpRestorerTreeNode.RestoreRootFile root = (SQLDumpRestorerTreeNode.RestoreRootFile) file;
                // A root file that counts zero databases throws instead of returning false; the
                // exception passes through validateSelection unwrapped, so its message is not
                // combined with the restoration text.
                if (root.getDBCount() == 0)
                {
                    throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle.getMessage("NO_FILES_WERE_SELECTED_TO_RESTORE"));
                }
            }
            result = true;
        }
        else
        {
            result = PostgreSQLBackupManager.isDumpFile(file.getType(), file.getFileSystemObjectType(), file.getFullPath());
        }
        return result;
    }

    public static boolean isSystemSchema(RestoreFile file)
    {
        // The test sees the name after toSourceName, not the raw stored file name.
        return PostgreSQLBackupManager.isSystemSchema(PostgreSQLBackupManager.toSourceName(file.getName()));
    }

    @Override
    protected FileTreeNode createFileTreeNode(RestoreFile file, RestoreProfile profile,
                              Icon icon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable)
    {
        // Routes the base tree's node hook to createNode so every node is a PostgreSQLRestorerNode
        // tied to this tree's restore set.
        return createNode(file, profile, icon, text, isRoot, isVisible, isRestorable, isSelectable);
    }
}
