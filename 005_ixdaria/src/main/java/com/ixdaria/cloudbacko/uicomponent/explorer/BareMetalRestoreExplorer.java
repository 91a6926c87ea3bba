/*
 * Restore panel whose tree is swapped for a BareMetalRestoreTree at construction, so the later
 * casts of treePane to BareMetalRestoreTree hold. Selection is forced off while bare-metal support
 * is disabled. Validation runs the base checks first and then the tree's own checkSelection.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalSupport;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

import java.awt.BorderLayout;

/**
 * GUI for Bare Metal Restore filesystem tree
 */
public class BareMetalRestoreExplorer extends RestorePanelBase
{
	public BareMetalRestoreExplorer(RestoreItemTable vTable, RestoreSet vPanel)
	{
		super(vTable, vPanel);

		initTable();
	}

	/**
	 * The size listener must be added again because the removed default pane no longer reports
	 * totals to the panel.
	 */
	private void initTable()
	{
		contentPanel.remove(treePane);
		treePane = new BareMetalRestoreTree(itemTable, restoreSet);
		treePane.setBorder(null);
		contentPanel.add(treePane, BorderLayout.CENTER);

		// set as listener to show total size
		treePane.addSizeListener(sizeListener);
	}

	@Override
	public void setSelectionEnabled(boolean selectable)
	{
		super.setSelectionEnabled(NixBareMetalSupport.enabled ? selectable : false);
	}

	public boolean isSelected()
	{
		return ((BareMetalRestoreTree)treePane).isItemSelected();
	}

	@Override
	public void validateSelection(RestoreSet wizardPanel) throws Exception
	{
		super.validateSelection(wizardPanel);

		((BareMetalRestoreTree)treePane).checkSelection(wizardPanel);
	}
}
