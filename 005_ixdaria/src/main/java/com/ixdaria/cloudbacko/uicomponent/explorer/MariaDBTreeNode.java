/*
 * Restore tree node for MariaDB items that keeps the MySQL node behaviour but asks
 * MariaDBBackupManager to format database names and to detect database nodes. Both children and
 * copies are built as MariaDBTreeNode from this node's profile, user object and restore set, so a
 * subtree built through these methods keeps the MariaDB rules.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.MariaDBBackupManager;

public class MariaDBTreeNode extends MySQLTreeNode {

    public MariaDBTreeNode(
            RestoreFile file,
            RestoreProfile profile,
            Object nodeValue,
            RestoreSet restoreSet) {
        super(file, profile, nodeValue, restoreSet);
    }

	public MariaDBTreeNode(RestoreFile file, RestoreProfile profile,
												 javax.swing.Icon defaultNodeIcon,
												 String defaultNodeText,
												 boolean isRoot, boolean isVisible,
												 boolean isRestorable, boolean isSelectable,
												 RestoreSet restoreSet) {
		super(file, profile, defaultNodeIcon, defaultNodeText,
				isRoot, isVisible,
				isRestorable, isSelectable, restoreSet);
	}

	@Override
    protected String formatDatabaseName(String dbName)
    {
        return MariaDBBackupManager.formatDatabaseName(dbName);
    }

    @Override
    protected boolean isDatabaseNode(RestoreFile file)
    {
        return MariaDBBackupManager.isDatabaseNode(file.getType(), file.getFileSystemObjectType(), file.getFullPath());
    }

	/**
	 * The copy shares this node's profile, user object and restore set; only the RestoreFile
	 * differs.
	 */
	protected MariaDBTreeNode copyMariaDBNode(RestoreFile file) {
		return new MariaDBTreeNode(file, profile, userObject, restoreSet);
	}

	@Override
	protected MySQLTreeNode copyNode(RestoreFile file) {
		return copyMariaDBNode(file);
	}
	@Override
	protected FileTreeNode createChildNode(RestoreFile file) {
		return copyMariaDBNode(file);
	}
}
