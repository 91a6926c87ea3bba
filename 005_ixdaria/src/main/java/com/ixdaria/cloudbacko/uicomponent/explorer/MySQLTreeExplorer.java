/*
 * Loads the MySQL backup source tree for selection. prepare obtains the backup set's manager,
 * insists that it is a MySQLBackupManager, and reads the items already chosen. Every folder is
 * created as a MySQLExplorerNode linked back to this explorer, and those nodes read the manager
 * later. Selection checks refuse performance_schema and information_schema before falling back to
 * the inherited rules.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.BackupManagerFactory;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.MySQLBackupManager;
import com.ixdaria.obx.core.backup.file.BackupManager;

import javax.swing.Icon;

public class MySQLTreeExplorer extends TreeLoaderBase {
    public MySQLTreeExplorer(RestoreItemTable table) {
        super(table);
    }

    @Override
    protected void prepare() throws Exception {
        // Must run before any node asks isHidden, because nodes cast this backupManager field.
        BackupManager bmgr = BackupManagerFactory.getBackupManager(backupSet);
        if(! (bmgr instanceof MySQLBackupManager)) {
            // Any other manager type aborts preparation, so backupManager and selectedNames stay
            // unset.
            throw new Exception("[JMySQLTreeExplorer.init] Backup manager is invalid");
        } else {
            backupManager = (MySQLBackupManager)bmgr;
        }
        // Loads the previously selected backup items into selectedNames.
        selectedNames = backupManager.getBackupSetItem();
    }

    @Override
    protected String getRootPath() {
        // Root label of the tree; MySQLTreeRestorer.isSelectable compares full paths with this
        // same string.
        return "MySQL";
    }

    /**
     * Creates a MySQLExplorerNode for MySQL/MariaDB.
     **/
    protected MySQLExplorerNode createMySQLNode(Object userObject,
                                            javax.swing.Icon icon,
                                            String text,
                                            boolean isDisplayRootPathLabel) {
        return new MySQLExplorerNode(this, userObject, backupSet,
                icon, text, isDisplayRootPathLabel, isDisplayFileDetails());
    }

    /**
     * override to reject performance_schema and information_schema
     *
     * @return String - error message
     */
    @Override
    protected String getSelectionError(ExplorerNode selectedFile) {

        // Other node types skip the schema checks and get only the inherited rules.
        if (selectedFile instanceof MySQLExplorerNode) {
            MySQLExplorerNode mysqlNode = (MySQLExplorerNode) selectedFile;
            // performance_schema is tested first; a node cannot match both names.
            if (mysqlNode.isPerformanceSchema()) {
                return Messages.bundle.getMessage("NOT_SUPPORT_TO_BACKUP_PERFORMANCE_SCHEMA_MSG");
            } else if (mysqlNode.isInformationSchema()) {
                return Messages.bundle.getMessage("NOT_SUPPORT_TO_BACKUP_INFORMATION_SCHEMA_MSG");
            }
        }

        // Returns the inherited error, or whatever the superclass returns when there is none.
        return super.getSelectionError(selectedFile);
    }

	// Subclass Implementation
	@Override
	protected FolderNode createNode(Object userObject, Icon icon, String text, boolean isDisplayRootPathLabel) {
		// Routes the base loader's folder creation through createMySQLNode, so each folder is a
		// MySQLExplorerNode tied to this explorer.
		return createMySQLNode(userObject, icon, text, isDisplayRootPathLabel);
	}
}
