/*
 * Restore tree node for MySQL dump items. It supplies the two database rules the SQL-dump node
 * base needs, name formatting and database-node detection, and takes both from MySQLBackupManager.
 * Children are built through copyNode, so they share this node's profile, user object and restore
 * set and differ only in their RestoreFile. Subclasses override copyNode to keep a whole subtree
 * on their own rules.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.MySQLBackupManager;

public class MySQLTreeNode extends JSQLDumpTreeRestorer.SQLDumpRestorerTreeNode {

    public MySQLTreeNode(
            RestoreFile file,
            RestoreProfile profile,
            Object nodeValue,
            RestoreSet restoreSet) {
        super(file, profile, nodeValue, restoreSet);
    }

	public MySQLTreeNode(RestoreFile file, RestoreProfile profile,
												 javax.swing.Icon defaultNodeIcon,
												 String defaultNodeText,
												 boolean isRoot, boolean isVisible,
												 boolean isRestorable, boolean isSelectable,
												 RestoreSet restoreSet)
	{
		super(file, profile, defaultNodeIcon, defaultNodeText,
				isRoot, isVisible,
				isRestorable, isSelectable, restoreSet);
	}

	@Override
    protected String formatDatabaseName(String dbName)
    {
        // Delegates to the backup manager's static formatter; how names are rewritten is decided
        // there.
        return MySQLBackupManager.formatDatabaseName(dbName);
    }

    @Override
    protected boolean isDatabaseNode(RestoreFile file)
    {
        // The decision uses the file's type, file system object type and full path together.
        return MySQLBackupManager.isDatabaseNode(file.getType(), file.getFileSystemObjectType(), file.getFullPath());
    }

	protected MySQLTreeNode copyNode(RestoreFile file) {
		// The copy reuses this node's user object as its node value, so children show the same
		// default value as their parent.
		return new MySQLTreeNode(file, profile, userObject, restoreSet);
	}

	@Override
	protected FileTreeNode createChildNode(RestoreFile file) {
		// Child creation goes through copyNode, so an override of copyNode alone also changes the
		// node type of children.
		return copyNode(file);
	}
}
