/*
 * Builds the MySQL restore tree and holds the static rules for what a user may select there.
 * validateSelection rejects information_schema first. It then accepts an item only in a raw file
 * restore, at the MySQL root with at least one database, or when the backup manager classes it as
 * a database node. Rejections throw InvalidUserSelectException with a localized message nested
 * inside an original-and-alternate-restoration message. Node creation goes through createNode so a
 * subclass can change the node type in one place.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.MySQLBackupManager;

public class MySQLTreeRestorer extends JSQLDumpTreeRestorer {

	public MySQLTreeRestorer(RestoreItemTable selectedFileTable, RestoreSet restoreSet) {
		super(selectedFileTable, restoreSet);
	}

	/**
	 * Overridden by MariaDBTreeRestorer to return its own node type; the node receives this
	 * restorer's restore set.
	 */
	protected MySQLTreeNode createNode(RestoreFile file, RestoreProfile profile, javax.swing.Icon icon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable) {
        return new MySQLTreeNode(file, profile, icon, text, isRoot, isVisible, isRestorable, isSelectable, restoreSet);
    }

    static public void validateSelection(RestoreSet selectedRestoreSet, RestoreFile file)
        throws JRestoreWizardPanel.InvalidUserSelectException
    {
        // A null set or file is accepted without checks; isSelectable depends on this guard
        // because it dereferences the set.
        if(selectedRestoreSet == null || file == null) {
            return;
        }

        // Runs before the selectability test, so information_schema is refused even in a raw file
        // restore.
        if (isInformationSchema(file)) {
            throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle.getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION", Messages.bundle.getMessage("CANNOT_SELECT_INFORMATION_SCHEMA_MSG")));
        }

        if (!isSelectable(file, selectedRestoreSet)) {
            throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle.getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION", Messages.bundle.getMessage("CAN_ONLY_SELECT_DB_NODE_MSG")));
        }
    }

    public static boolean isSelectable(RestoreFile file, RestoreSet selectedRestoreSet)
        throws JRestoreWizardPanel.InvalidUserSelectException
    {
        // A raw file restore accepts any path.
        if(selectedRestoreSet.isRawFileRestore()) {
            return true;
        }

        // Exact, case-sensitive match on the root path, the same string MySQLTreeExplorer uses as
        // its root.
        if ("MySQL".equals(file.getFullPath())) {
            if (file instanceof SQLDumpRestorerTreeNode.RestoreRootFile) {
                SQLDumpRestorerTreeNode.RestoreRootFile rootFile = (SQLDumpRestorerTreeNode.RestoreRootFile)file;
                // Example: a root holding 0 databases throws the nothing-selected message rather
                // than returning false. A root that is not a RestoreRootFile is accepted without
                // the count check.
                if (rootFile.getDBCount() == 0) {
                    throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle.getMessage("NO_FILES_WERE_SELECTED_TO_RESTORE"));
                }
            }
            // the MySQL root node is always selectable
            return true;
        }

        // Below the root, only items the backup manager classes as database nodes pass.
        return MySQLBackupManager.isDatabaseNode(file.getType(), file.getFileSystemObjectType(), file.getFullPath());
    }

    public static boolean isInformationSchema(RestoreFile file) {
        // The database name is extracted from the file name first, so the file name must be in the
        // form getDatabaseName expects.
        return MySQLBackupManager.isInformationSchema(MySQLBackupManager.getDatabaseName(file.getName()));
    }

	// Subclass Implementation
	@Override
	protected FileTreeNode createFileTreeNode(RestoreFile file, RestoreProfile profile, javax.swing.Icon icon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable) {
		// Dispatches to createNode, which subclasses override, so the base restorer's generic node
		// creation follows the subclass's node type.
		return createNode(file, profile, icon, text, isRoot, isVisible, isRestorable, isSelectable);
	}
}
