/*
 * Restore panel base that replaces the inherited tree pane with one supplied by a subclass, then
 * checks each selected file through a subclass hook. The base constructor runs first, so
 * contentPanel, treePane and filter already exist when initView swaps the pane and reapplies the
 * filter.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractRestorePanel extends RestorePanelBase {

    public AbstractRestorePanel(RestoreItemTable table, RestoreSet restoreSet) {
        super(table, restoreSet);
        initView();
    }

    protected abstract JSQLDumpTreeRestorer createTree();

    private void initView() {
        contentPanel.remove(treePane);
        // createTree is called from the constructor, before subclass field initializers have run,
        // so implementations must not rely on their own instance state.
        treePane = createTree();
        treePane.setBorder(null);
        contentPanel.add(treePane, BorderLayout.CENTER);
        treePane.setFilter(filter);
    }

    public abstract void processFile(RestoreSet restoreSet, RestoreFile file)
            throws JRestoreWizardPanel.InvalidUserSelectException;

    @Override
    public void validateSelection(RestoreSet restoreSet) throws Exception {
        super.validateSelection(restoreSet);

        // In restore-all mode no per-file check runs, and only the base validation applies.
        if (restoreSet.isRestoreAll()) {
            return;
        }
        RestoreProfile profile = restoreSet.getProfile();
        ArrayList<RestoreFile> files = profile.getSelectedFiles();
        Iterator<RestoreFile> it = files.iterator();
        while (it.hasNext()) {
            RestoreFile fileNode = it.next();
            // An InvalidUserSelectException from processFile ends the loop and propagates, so the
            // first rejected file aborts validation.
            processFile(restoreSet, fileNode);
        }
    }
}
