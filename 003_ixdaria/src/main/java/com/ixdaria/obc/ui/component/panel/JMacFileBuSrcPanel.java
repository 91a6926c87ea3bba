/*
 * Lists the backup sources of a BackupSet and lets the user add and remove them. setBackupSet
 * stores the set through the parent class, then reset rebuilds the list model from the set's
 * selected paths, so the list is a view of that list. Adding goes through updateSelection, which
 * puts a path in the view only after the inherited addPath accepts it. Removing takes the picked
 * entries out of both the view and the set's path list. The advanced explorer dialog works on the
 * set itself, and the list is reread from the set afterwards.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.window.JFileExplorerDialog;
import com.ixdaria.afc.ui.JHoverButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The files and folders a file backup set backs up: a list with Add (a file chooser) and Remove.
 * The user's home folder is the default source.
 */
public class JMacFileBuSrcPanel extends JBuSrcPanel
{
	/**
	 * Holds path strings; contains and removeElement compare them with equals, so one path written
	 * two different ways counts as two entries.
	 */
	protected DefaultListModel sourceModel = new DefaultListModel();
	protected JList jSourceList = new JList(sourceModel);
	protected JIxdariaScrollPane jSourceScrollPane = new JIxdariaScrollPane(jSourceList);
	protected JPanel jButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	/**
	 * Each anonymous button subclass routes onAction to a method of this panel.
	 */
	protected JTextIconButton jAddButton = new JTextIconButton(ObcUiResources.resources.getMessage("ADD"))
	{
		protected void onAction()
		{
			chooseSource();
		}
	};
	protected JTextIconButton jRemoveButton = new JTextIconButton(ObcUiResources.resources.getMessage("REMOVE"))
	{
		protected void onAction()
		{
			removeSelected();
		}
	};
	protected JHoverButton jAdvancedButton = new JHoverButton(ObcUiResources.resources.getMessage("ADVANCED_BACKUP_SOURCE"), null)
	{
		protected void onAction()
		{
			showAdvancedSource();
		}
	};

	public JMacFileBuSrcPanel(BackupSet set)
	{
		super();
		setLayout(new BorderLayout(0, 4));
		// Each entry is drawn as its path text with the system icon of the File built from its
		// string form.
		jSourceList.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				label.setIcon(SystemFileIcons.getFileSystemIcon(new File(String.valueOf(value))));
				return label;
			}
		});
		// Preferred size only; as the CENTER component the list grows with the panel.
		jSourceScrollPane.setPreferredSize(new Dimension(400, 180));
		jButtonPanel.setOpaque(false);
		jButtonPanel.add(jAddButton);
		jButtonPanel.add(jRemoveButton);
		jButtonPanel.add(jAdvancedButton);
		add(jSourceScrollPane, BorderLayout.CENTER);
		add(jButtonPanel, BorderLayout.SOUTH);
		// Runs last because reset fills sourceModel, which must exist by then.
		setBackupSet(set);
	}

	public void setBackupSet(BackupSet set)
	{
		super.setBackupSet(set);
		reset();
	}

	/**
	 * Shows the sources of the set again.
	 */
	public void reset()
	{
		// A full rebuild rather than a merge, so the view always matches the set's paths
		// afterwards.
		sourceModel.clear();
		ArrayList paths = (backupSet == null ? null : backupSet.getSelectedPaths());
		if (paths != null)
		{
			for (int i = 0; i < paths.size(); i++)
				sourceModel.addElement(paths.get(i));
		}
	}

	public void loadDefaultSource()
	{
		// Only a set with no source yet gets the home folder; a set that already has sources keeps
		// them.
		if (backupSet != null && backupSet.isSourceEmpty())
			updateSelection(System.getProperty("user.home"));
	}

	/**
	 * Adds a picked path to the sources of the set.
	 */
	void updateSelection(Object value)
	{
		if (value == null || backupSet == null)
			return;
		String path = value.toString();
		// A path that is not allowed or is already listed is dropped before addPath runs, so
		// addPath is not asked twice for the same string.
		if (!isPathAllowed(path) || sourceModel.contains(path))
			return;
		// The view grows only when addPath reports success, keeping it in step with the set.
		if (addPath(new File(path)))
			sourceModel.addElement(path);
	}

	protected void chooseSource()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(true);
		// Cancelling or closing the chooser adds nothing.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File[] files = chooser.getSelectedFiles();
		for (int i = 0; i < files.length; i++)
			updateSelection(files[i].getAbsolutePath());
	}

	/**
	 * The file explorer over all the file systems, for folders and files to tick in or out and
	 * for the source filters.
	 */
	protected void showAdvancedSource()
	{
		Window owner = SwingUtilities.getWindowAncestor(this);
		JFileExplorerDialog dlg = (owner instanceof Dialog ? new JFileExplorerDialog((Dialog) owner, backupSet) : new JFileExplorerDialog((Frame) owner, backupSet));
		dlg.setVisible(true);
		// Rereads the set's paths so the list shows what the dialog changed.
		reset();
	}

	protected void removeSelected()
	{
		// The selection is copied into an array first, since removing from the model changes the
		// list's selection.
		Object[] selected = jSourceList.getSelectedValuesList().toArray();
		ArrayList paths = (backupSet == null ? null : backupSet.getSelectedPaths());
		for (int i = 0; i < selected.length; i++)
		{
			sourceModel.removeElement(selected[i]);
			if (paths != null)
				paths.remove(selected[i]);
		}
	}
}
