/*
 * Edits the list of source paths of a backup set. The list model is filled from the set's selected
 * paths, and Add and Remove change only that model. OK writes the model's paths back into the set
 * in list order before closing, while Cancel leaves the set as it was.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The backup source of a backup set: the folders and files it backs up. Add picks one with a
 * file chooser, Remove drops the selected ones, OK stores the list in the set.
 */
public class JBuSrcDialog extends JBasicCtrlDialog
{
	protected BackupSet backupSet;
	protected DefaultListModel sourceModel = new DefaultListModel();
	protected JList jSourceList = new JList(sourceModel);
	protected JIxdariaScrollPane jSourceScrollPane = new JIxdariaScrollPane(jSourceList);
	protected JIxdariaLabel jSetLabel = new JIxdariaLabel();
	protected JPanel jSourceButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	protected JTextIconButton jAddButton = new JTextIconButton(ObcUiResources.resources.getMessage("ADD"))
	{
		protected void onAction()
		{
			addSource();
		}
	};
	protected JTextIconButton jRemoveButton = new JTextIconButton(ObcUiResources.resources.getMessage("REMOVE"))
	{
		protected void onAction()
		{
			removeSources();
		}
	};

	public JBuSrcDialog(Frame owner, BackupSet set)
	{
		super(owner);
		this.backupSet = set;
		setTitle(ObcUiResources.resources.getMessage("BACKUP_SOURCE"));
		// A null set gets a blank label and no paths.
		jSetLabel.setText(set == null ? "" : BackupSetUtil.getSetDisplayName(set));
		jSourceButtonPanel.setOpaque(false);
		jSourceButtonPanel.add(jAddButton);
		jSourceButtonPanel.add(jRemoveButton);
		getContentPanel().add(jSetLabel, BorderLayout.NORTH);
		getContentPanel().add(jSourceScrollPane, BorderLayout.CENTER);
		getControlPanel().add(jSourceButtonPanel, BorderLayout.WEST);
		minimumSize = new Dimension(480, 320);
		if (set != null && set.getSelectedPaths() != null)
		{
			ArrayList paths = set.getSelectedPaths();
			for (int i = 0; i < paths.size(); i++)
				sourceModel.addElement(paths.get(i));
		}
		// OK stays disabled without a set, since onOk writes into backupSet.
		jOKButton.setEnabled(set != null);
	}

	protected void addSource()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(true);
		// Cancelling the chooser adds nothing.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File[] files = chooser.getSelectedFiles();
		for (int i = 0; i < files.length; i++)
		{
			// Stores absolute paths and skips any path already in the list, so entries stay
			// unique.
			String path = files[i].getAbsolutePath();
			if (!sourceModel.contains(path))
				sourceModel.addElement(path);
		}
	}

	/**
	 * Adds a path as if picked in the chooser.
	 */
	public void addSourcePath(String path)
	{
		if (path != null && !sourceModel.contains(path))
			sourceModel.addElement(path);
	}

	protected void removeSources()
	{
		// Copies the picked values into an array first, because removing items changes the list's
		// selection while the loop runs.
		Object[] selected = jSourceList.getSelectedValuesList().toArray();
		for (int i = 0; i < selected.length; i++)
			sourceModel.removeElement(selected[i]);
	}

	protected void onOk()
	{
		ArrayList paths = new ArrayList();
		for (int i = 0; i < sourceModel.size(); i++)
			paths.add(sourceModel.get(i));
		backupSet.setSelectedPaths(paths);
		super.onOk();
	}
}
