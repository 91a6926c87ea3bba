/*
 * Restore panel for MySQL that shows a MySQLTreeRestorer tree and checks each chosen file with
 * MySQLTreeRestorer.validateSelection, which throws to reject information_schema and any item that
 * is not a database or the root.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

public class MySQLRestorePanel extends AbstractRestorePanel {
	public MySQLRestorePanel(RestoreItemTable selectedFileTable, RestoreSet restoreSet) {
		super(selectedFileTable, restoreSet);
	}

	protected MySQLTreeRestorer initView() {
		return new MySQLTreeRestorer(itemTable, restoreSet);
	}

	@Override
	public void processFile(RestoreSet restoreSet, RestoreFile file)
			throws JRestoreWizardPanel.InvalidUserSelectException {
		MySQLTreeRestorer.validateSelection(restoreSet, file);
	}

	// Subclass implementation
	@Override
	protected JSQLDumpTreeRestorer createTree() {
		// Delegates to initView, so a subclass can supply another restorer type by overriding
		// initView alone.
		return initView();
	}
}
