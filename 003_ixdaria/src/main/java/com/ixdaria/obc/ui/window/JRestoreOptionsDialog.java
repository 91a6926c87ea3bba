/*
 * Edits three restore options as checkboxes seeded from the constructor's values and hands them
 * back through getters. The link option is written to its field as soon as its box changes,
 * through an item listener that calls updateResolveLink. The other two are read from their boxes
 * only in onOk, so they keep their starting values after a cancel. confirmed tells a caller
 * whether OK was pressed.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The options of a restore: follow links to the files they point at, delete files at the
 * destination that the backup no longer has, skip files that exist already.
 */
public class JRestoreOptionsDialog extends JBasicCtrlDialog
{
	protected boolean resolveLink;
	protected boolean deleteExtraFiles;
	protected boolean skipExisting;
	/**
	 * Set only by onOk; stays false when the dialog is cancelled.
	 */
	protected boolean confirmed = false;

	protected JPanel jOptionPanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JCheckBox jResolveLinkCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("RESOLVE_LINK"));
	protected JCheckBox jDeleteExtraCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("DELETE_EXTRA_FILES"));
	protected JCheckBox jSkipExistingCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("SKIP_EXISTING_FILES"));

	public JRestoreOptionsDialog(Dialog owner, boolean resolveLink, boolean deleteExtraFiles, boolean skipExisting)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("RESTORE_OPTIONS"));
		this.resolveLink = resolveLink;
		this.deleteExtraFiles = deleteExtraFiles;
		this.skipExisting = skipExisting;
		// One loop gives all three boxes the same transparent look and stacks them one per row in
		// the single-column grid.
		JCheckBox[] boxes = { jResolveLinkCheckBox, jDeleteExtraCheckBox, jSkipExistingCheckBox };
		jOptionPanel.setOpaque(false);
		for (int i = 0; i < boxes.length; i++)
		{
			boxes[i].setOpaque(false);
			jOptionPanel.add(boxes[i]);
		}
		// Boxes are seeded before the listener is attached, so setting the start state does not
		// call updateResolveLink.
		jResolveLinkCheckBox.setSelected(resolveLink);
		jDeleteExtraCheckBox.setSelected(deleteExtraFiles);
		jSkipExistingCheckBox.setSelected(skipExisting);
		jResolveLinkCheckBox.addItemListener(new RestoreOptionsItemListener(this));
		getContentPanel().add(jOptionPanel, BorderLayout.NORTH);
		minimumSize = new Dimension(360, 160);
	}

	void updateResolveLink(boolean b)
	{
		resolveLink = b;
	}

	public boolean isResolveLink()
	{
		return resolveLink;
	}

	public boolean isDeleteExtraFiles()
	{
		return deleteExtraFiles;
	}

	public boolean isSkipExisting()
	{
		return skipExisting;
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	protected void onOk()
	{
		// Read here, not through listeners, so these two change only when OK is pressed.
		deleteExtraFiles = jDeleteExtraCheckBox.isSelected();
		skipExisting = jSkipExistingCheckBox.isSelected();
		confirmed = true;
		super.onOk();
	}
}
