/*
 * Restore panel whose tree is a PostgreSQLTreeRestorer built on the panel's item table and restore
 * set. createTree defers to initView, and each processed file is checked by
 * PostgreSQLTreeRestorer.validateSelection, which throws to reject the selection.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

/**
 * Restore file explorer of PostgreSQL DB backup summary.
 */
public class PostgreSQLRestoreExplorer
    extends AbstractRestorePanel
{
    public PostgreSQLRestoreExplorer(RestoreItemTable parent, RestoreSet wizard)
    {
        super(parent, wizard);
    }

    protected PostgreSQLTreeRestorer initView()
    {
        return new PostgreSQLTreeRestorer(itemTable, restoreSet);
    }

    @Override
    public void processFile(RestoreSet wizard, RestoreFile f)
        throws JRestoreWizardPanel.InvalidUserSelectException
    {
        PostgreSQLTreeRestorer.validateSelection(wizard, f);
    }

    @Override
    protected JSQLDumpTreeRestorer createTree()
    {
        // A new restorer tree is built on every call.
        return initView();
    }
}
