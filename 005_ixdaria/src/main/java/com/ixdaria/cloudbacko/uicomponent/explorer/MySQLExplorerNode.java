/*
 * Decides whether a folder in the MySQL backup source tree is shown, based on the database name in
 * its File user object. performance_schema is always hidden, and information_schema is hidden
 * unless the explorer's backup manager allows it. The explorer also uses the two public schema
 * checks to refuse these folders as backup selections.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obcs.MySQLBackupManager;

import java.io.File;

/*
 * directory node of the MySQL explorer
 */
public class MySQLExplorerNode extends FolderNode {
    /**
     * Used only to reach the backup manager when deciding whether information_schema is visible.
     */
    final MySQLTreeExplorer explorer;

    public MySQLExplorerNode(MySQLTreeExplorer explorer,
                             Object userObject, BackupSet backupSet, javax.swing.Icon icon, String text,
                             boolean isDisplayRootPathLabel, boolean isDisplayFileDetails)
    {
        super(userObject, backupSet, icon, text, isDisplayRootPathLabel, isDisplayFileDetails);
        this.explorer = explorer;
    }

    /**
     * performance_schema is always hidden; information_schema is hidden unless the backup manager shows it
     */
    @Override
    public boolean isHidden() {
        // The performance_schema test short-circuits, so the backup manager is consulted only for
        // information_schema folders. It must already be a MySQLBackupManager, which
        // MySQLTreeExplorer.prepare ensures, or the cast throws.
        if (isPerformanceSchema() ||
            (isInformationSchema() &&
             !((MySQLBackupManager)explorer.backupManager).isInformationSchemaVisible()))
        {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the database name is performance_schema.
     */
    protected boolean isPerformanceSchemaName(String name) {
        return MySQLBackupManager.isPerformanceSchema(name);
    }

    public boolean isPerformanceSchema() {
        // Folders whose user object is not a File, such as a placeholder, never count as a schema
        // folder.
        if(!(userObject instanceof File)) {
            return false;
        }
        // Only the last path element is tested, so a folder named performance_schema matches
        // wherever it sits.
        return isPerformanceSchemaName(((File) userObject).getName());
    }

    /**
     * Checks whether the database name is information_schema.
     */
    protected boolean isInformationSchemaName(String name) {
        return MySQLBackupManager.isInformationSchema(name);
    }

    public boolean isInformationSchema() {
        if(!(userObject instanceof File)) {
            return false;
        }
        return isInformationSchemaName(((File) userObject).getName());
    }
}
