/*
 * Edits the list of backup filters of one set. setBackupSet loads the set's filters into the list
 * model. Add builds a new end-with filter from a pattern dialog, and Remove drops the filters
 * picked in the list. The three check boxes change the flags of the single picked filter object
 * directly. applyChanges replaces the set's filter list with the filters now in the model.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.FileFilter2;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.window.JPatternDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The backup filters of a backup set: each one leaves out the files whose names end with its
 * pattern.
 */
public class JOBMFilterPanel extends JPanel
{
	protected BackupSet backupSet = null;
	protected DefaultListModel filterModel = new DefaultListModel();
	protected JList jFilterList = new JList(filterModel);
	protected JPanel jButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	Color lineBorderColor = ColorUtil.parseColor("B1B1B1");
	/** For the picked filter: whether it matches files (first), folders (second), and includes (the check box). */
	protected JCheckBox jFilesCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("FILE"));
	protected JCheckBox jFoldersCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("FOLDER"));
	protected JCheckBox jIncludeCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("INCLUDE"));
	/** False while the check boxes are being set from the picked filter. */
	protected boolean listening = true;
	protected JTextIconButton jAddButton = new JTextIconButton(ObcUiResources.resources.getMessage("ADD"))
	{
		protected void onAction()
		{
			addFilter();
		}
	};
	protected JTextIconButton jRemoveButton = new JTextIconButton(ObcUiResources.resources.getMessage("REMOVE"))
	{
		protected void onAction()
		{
			// The picked values are copied first because each removal changes the list and its
			// selection. removeElement then takes each one out by value.
			Object[] selected = jFilterList.getSelectedValuesList().toArray();
			for (int i = 0; i < selected.length; i++)
				filterModel.removeElement(selected[i]);
		}
	};

	public JOBMFilterPanel()
	{
		super(new BorderLayout(0, 4));
		setOpaque(false);
		setBorder(new FilterPanelBorder(this, 8, 8, 8, 8));
		jButtonPanel.setOpaque(false);
		jButtonPanel.add(jAddButton);
		jButtonPanel.add(jRemoveButton);
		jFilesCheckBox.setOpaque(false);
		jFoldersCheckBox.setOpaque(false);
		jIncludeCheckBox.setOpaque(false);
		jButtonPanel.add(jFilesCheckBox);
		jButtonPanel.add(jFoldersCheckBox);
		jButtonPanel.add(jIncludeCheckBox);
		jFilesCheckBox.addItemListener(new FilterPanelToggleListener(this));
		jFilesCheckBox.addItemListener(new FilterPanelDeselectListener(this));
		jFoldersCheckBox.addItemListener(new FilterPanelSecondToggleListener(this));
		jFoldersCheckBox.addItemListener(new FilterPanelSecondDeselectListener(this));
		jIncludeCheckBox.addItemListener(new FilterPanelCheckBoxListener(this));
		add(new JIxdariaScrollPane(jFilterList), BorderLayout.CENTER);
		add(jButtonPanel, BorderLayout.SOUTH);
		jFilterList.addListSelectionListener(new FilterPanelSelectionListener(this));
		// Runs once here so that Remove and the three boxes start disabled while nothing is
		// picked.
		handleSelectionChanged(this);
	}

	/**
	 * Remove acts on the filters picked in the list, so it is on only while some are.
	 */
	static void handleSelectionChanged(JOBMFilterPanel panel)
	{
		panel.jRemoveButton.setEnabled(!panel.jFilterList.isSelectionEmpty());
		FileFilter2 f = selectedFilter(panel);
		// While listening is off, setting the boxes to the new filter's flags does not write them
		// back into the filter, and the deselect handlers do not tick the other box. For example,
		// moving from a files-only filter to no selection clears both boxes without forcing
		// folders on.
		panel.listening = false;
		panel.jFilesCheckBox.setSelected(f != null && f.isMatchFiles());
		panel.jFoldersCheckBox.setSelected(f != null && f.isMatchDirs());
		panel.jIncludeCheckBox.setSelected(f != null && f.isInclude());
		panel.listening = true;
		// The boxes can be changed only while exactly one filter is picked. With two picked,
		// selectedFilter returns null, so all three boxes are cleared and disabled.
		panel.jFilesCheckBox.setEnabled(f != null);
		panel.jFoldersCheckBox.setEnabled(f != null);
		panel.jIncludeCheckBox.setEnabled(f != null);
	}

	/** The one filter picked, null when none or several are. */
	static FileFilter2 selectedFilter(JOBMFilterPanel panel)
	{
		return panel.jFilterList.getSelectedIndices().length == 1 ? (FileFilter2) panel.jFilterList.getSelectedValue() : null;
	}

	static void setFirstSelected(JOBMFilterPanel panel, boolean b)
	{
		FileFilter2 f = selectedFilter(panel);
		// The tick is written into the filter object held in the list model. The set receives it
		// when applyChanges copies the model.
		if (panel.listening && f != null)
			f.setMatchFiles(b);
	}

	static void setSecondSelected(JOBMFilterPanel panel, boolean b)
	{
		FileFilter2 f = selectedFilter(panel);
		if (panel.listening && f != null)
			f.setMatchDirs(b);
	}

	static void setCheckBoxSelected(JOBMFilterPanel panel, boolean b)
	{
		FileFilter2 f = selectedFilter(panel);
		if (panel.listening && f != null)
			f.setInclude(b);
	}

	/** A filter matches files, folders or both: untick one and the other is ticked. */
	static void handleFirstDeselected(JOBMFilterPanel panel)
	{
		if (panel.listening && !panel.jFoldersCheckBox.isSelected())
			panel.jFoldersCheckBox.setSelected(true);
	}

	static void handleSecondDeselected(JOBMFilterPanel panel)
	{
		if (panel.listening && !panel.jFilesCheckBox.isSelected())
			panel.jFilesCheckBox.setSelected(true);
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		// The old rows are dropped first, so a null set, or a set without filters, leaves the list
		// empty.
		filterModel.clear();
		ArrayList filters = (set == null ? null : set.getFileFilters());
		if (filters != null)
		{
			for (int i = 0; i < filters.size(); i++)
				filterModel.addElement(filters.get(i));
		}
	}

	protected void addFilter()
	{
		Window owner = SwingUtilities.getWindowAncestor(this);
		// The pattern dialog needs a Dialog as its owner. Inside any other window, or with no
		// window at all, Add does nothing.
		if (!(owner instanceof Dialog))
			return;
		JPatternDialog dlg = new JPatternDialog((Dialog) owner, ObcUiResources.resources.getMessage("NEW_BACKUP_FILTER"), "");
		dlg.setVisible(true);
		String pattern = dlg.getPattern();
		// A null pattern adds nothing.
		if (pattern == null)
			return;
		ArrayList patterns = new ArrayList();
		patterns.add(pattern);
		// The new filter gets the time in milliseconds as its first argument. The pattern is
		// passed on its own and also as the only entry of its pattern list. The filter reaches the
		// set only through applyChanges.
		filterModel.addElement(new FileFilter2(Long.toString(System.currentTimeMillis()), pattern, "", "END_WITH", false, true, false, true, patterns));
	}

	/**
	 * Picks in the list the filter named by the result's key.
	 */
	public void selectItem(BackupSkipResult item)
	{
		for (int i = 0; item != null && i < filterModel.size(); i++)
		{
			// Every filter is checked and each match replaces the selection, so if two filters
			// share a key the later one stays picked. A null item picks nothing.
			if (item.getKey().equals(((FileFilter2) filterModel.get(i)).getKey()))
				jFilterList.setSelectedIndex(i);
		}
	}

	public void applyChanges()
	{
		if (backupSet == null)
			return;
		// Builds a new list from the model's current order. With no set loaded, the edits are
		// dropped.
		ArrayList filters = new ArrayList();
		for (int i = 0; i < filterModel.size(); i++)
			filters.add(filterModel.get(i));
		backupSet.setFileFilters(filters);
	}
}
