package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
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
		add(new JIxdariaScrollPane(jFilterList), BorderLayout.CENTER);
		add(jButtonPanel, BorderLayout.SOUTH);
		jFilterList.addListSelectionListener(new FilterPanelSelectionListener(this));
		handleSelectionChanged(this);
	}

	/**
	 * Remove acts on the filters picked in the list, so it is on only while some are.
	 */
	static void handleSelectionChanged(JOBMFilterPanel panel)
	{
		panel.jRemoveButton.setEnabled(!panel.jFilterList.isSelectionEmpty());
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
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
		if (!(owner instanceof Dialog))
			return;
		JPatternDialog dlg = new JPatternDialog((Dialog) owner, ObcUiResources.resources.getMessage("NEW_BACKUP_FILTER"), "");
		dlg.setVisible(true);
		String pattern = dlg.getPattern();
		if (pattern == null)
			return;
		ArrayList patterns = new ArrayList();
		patterns.add(pattern);
		filterModel.addElement(new FileFilter2(Long.toString(System.currentTimeMillis()), pattern, "", "END_WITH", false, true, false, true, patterns));
	}

	public void applyChanges()
	{
		if (backupSet == null)
			return;
		ArrayList filters = new ArrayList();
		for (int i = 0; i < filterModel.size(); i++)
			filters.add(filterModel.get(i));
		backupSet.setFileFilters(filters);
	}
}
