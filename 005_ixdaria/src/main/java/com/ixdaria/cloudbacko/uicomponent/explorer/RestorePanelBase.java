package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel;

import java.awt.BorderLayout;
import java.util.function.Predicate;

import javax.swing.JPanel;

/**
 * A restore page's chooser: the tree of the restore set's backed-up entries (a file tree unless a
 * subclass swaps it), and the check of what the user chose.
 */
public class RestorePanelBase extends JPanel
{
	protected final RestoreItemTable itemTable;
	protected final RestoreSet restoreSet;
	protected final JPanel contentPanel = new JPanel(new BorderLayout());
	protected FileTreeBase treePane;
	/** The entries the tree shows; null shows all. */
	protected Predicate<RestoreFile> filter;

	public RestorePanelBase(RestoreItemTable itemTable, RestoreSet restoreSet)
	{
		super(new BorderLayout());
		this.itemTable = itemTable;
		this.restoreSet = restoreSet;
		treePane = new FileTreePanel2(itemTable, restoreSet);
		contentPanel.add(treePane, BorderLayout.CENTER);
		add(contentPanel, BorderLayout.CENTER);
	}

	/** Refuses a restore of nothing: unless everything is restored, something must be chosen. */
	public void validateSelection(RestoreSet restoreSet) throws Exception
	{
		if (!restoreSet.isRestoreAll() && restoreSet.getProfile().getSelectedFiles().isEmpty())
			throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle.getMessage("NO_FILES_WERE_SELECTED_TO_RESTORE"));
	}
}
