/*
 * Builds the MariaDB restore tree and checks which MariaDB items may be restored. It reuses the
 * MySQL restorer but makes every node a MariaDBTreeNode and tests items against
 * MariaDBBackupManager. validateMariaDBSelection checks a chosen file in two steps and throws
 * InvalidUserSelectException with a localized message on the first rule it breaks. The static
 * checks need no restorer instance.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.MariaDBBackupManager;

public class MariaDBTreeRestorer extends MySQLTreeRestorer {
	public MariaDBTreeRestorer(RestoreItemTable parent, RestoreSet restoreSet) {
		super(parent, restoreSet);
	}

	/**
	 * Both factory overrides below route here, so every node this restorer creates carries its
	 * restore set.
	 */
	protected MariaDBTreeNode createMariaDBNode(RestoreFile file,
										  RestoreProfile profile,
										  javax.swing.Icon icon, String text,
										  boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable) {
		return new MariaDBTreeNode(file, profile, icon, text, isRoot, isVisible, isRestorable, isSelectable, restoreSet);
	}

	public static void validateMariaDBSelection(RestoreSet restoreSet,
										 RestoreFile file)
											 throws JRestoreWizardPanel.InvalidUserSelectException {
		// A null restore set or file is accepted silently. This guard also keeps
		// isMariaDBSelectable from dereferencing a null set.
		if (restoreSet == null || file == null) return;

		// information_schema is rejected first, so it gets its own message even in a raw file
		// restore, where isMariaDBSelectable would accept it.
		if (isMariaDBInformationSchema(file)) {
			throw new JRestoreWizardPanel.InvalidUserSelectException(
					Messages.bundle.getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION",
							Messages.bundle.getMessage("CANNOT_SELECT_INFORMATION_SCHEMA_MSG")));
		}

		if (!isMariaDBSelectable(file, restoreSet)) {
			throw new JRestoreWizardPanel.InvalidUserSelectException(
					Messages.bundle.getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION",
							Messages.bundle.getMessage("CAN_ONLY_SELECT_DB_NODE_MSG")));
		}
	}

	public static boolean isMariaDBSelectable(RestoreFile file, RestoreSet restoreSet)
			throws JRestoreWizardPanel.InvalidUserSelectException {

		// A raw file restore accepts any item without the database-node rule.
		if (restoreSet.isRawFileRestore()) return true;

		// Matches only the root path, compared exactly and case-sensitively.
		if ("MariaDB".equals(file.getFullPath())) {
			if (file instanceof SQLDumpRestorerTreeNode.RestoreRootFile) {
				SQLDumpRestorerTreeNode.RestoreRootFile rootFile =
						(SQLDumpRestorerTreeNode.RestoreRootFile)file;
				// Example: a root with getDBCount() of 0 throws the nothing-selected message
				// instead of returning false, so the caller never reaches the database-node
				// message.
				if (rootFile.getDBCount() == 0) {
					throw new JRestoreWizardPanel.InvalidUserSelectException(
							Messages.bundle.getMessage("NO_FILES_WERE_SELECTED_TO_RESTORE"));
				}
			}
			// the MariaDB root node is always selectable
			return true;
		}

		// Anything below the root is selectable only when the backup manager classes it as a
		// database node from its type, file system object type and full path.
		return MariaDBBackupManager.isDatabaseNode(file.getType(), file.getFileSystemObjectType(), file.getFullPath());
	}

	public static boolean isMariaDBInformationSchema(RestoreFile file) {
		// Extracts the database name from the file's name before comparing, so the check depends
		// on the name format that getDatabaseName accepts.
		return MariaDBBackupManager.isInformationSchema(MariaDBBackupManager.getDatabaseName(file.getName()));
	}

	// Subclass Implementation
	@Override
	protected MySQLTreeNode createNode(RestoreFile file,
									   RestoreProfile profile,
									   javax.swing.Icon icon, String text,
									   boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable) {
		// Narrows the MySQL factory's result to a MariaDBTreeNode so inherited tree-building code
		// creates MariaDB nodes.
		return createMariaDBNode(file, profile, icon, text, isRoot, isVisible, isRestorable, isSelectable);
	}
	@Override
	protected FileTreeNode createFileTreeNode(RestoreFile file,
										   RestoreProfile profile,
										   javax.swing.Icon icon, String text,
										   boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable) {
		return createMariaDBNode(file, profile, icon, text, isRoot, isVisible, isRestorable, isSelectable);
	}
}
