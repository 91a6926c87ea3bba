/*
 * Restore-tree node for database dump backups: file names come from
 * PostgreSQLBackupManager.getFileName, a database node is one that manager's isDumpFile accepts,
 * and file nodes are created as this same class. Every child shares this node's profile,
 * userObject and restoreSet, differing only in its RestoreFile, so the whole subtree keeps the
 * same settings.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.PostgreSQLBackupManager;

import javax.swing.Icon;

public class PostgreSQLRestorerNode extends JSQLDumpTreeRestorer.SQLDumpRestorerTreeNode
{
    public PostgreSQLRestorerNode(RestoreFile file, RestoreProfile profile, Object userObject, RestoreSet wizard)
    {
        super(file, profile, userObject, wizard);
    }

    public PostgreSQLRestorerNode(RestoreFile file, RestoreProfile profile, Icon icon, String text, boolean isRoot,
                                  boolean isVisible, boolean isRestorable, boolean isSelectable, RestoreSet wizard)
    {
        super(file, profile, icon, text, isRoot, isVisible, isRestorable, isSelectable, wizard);
    }

    /**
     * Fetches file name from unified path.
     */
    @Override
    protected String getFileName(String unifiedPath)
    {
        return PostgreSQLBackupManager.getFileName(unifiedPath);
    }

    /**
     * Tests if given file is PostgreSQL DB dump.
     */
    @Override
    protected boolean isDatabaseNode(RestoreFile fileToTest)
    {
        // Type, file system object type and full path are all passed to the dump test.
        return PostgreSQLBackupManager.isDumpFile(fileToTest.getType(),
            fileToTest.getFileSystemObjectType(), fileToTest.getFullPath());
    }

    protected PostgreSQLRestorerNode createChildNode(RestoreFile file)
    {
        return new PostgreSQLRestorerNode(file, profile, userObject, restoreSet);
    }

    @Override
    protected FileTreeNode createFileNode(RestoreFile file)
    {
        // Routes the base class's file-node hook to createChildNode so children keep this node
        // type.
        return createChildNode(file);
    }

}
