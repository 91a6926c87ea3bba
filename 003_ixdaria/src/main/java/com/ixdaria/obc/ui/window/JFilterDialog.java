/*
 * Edits the source filter list of a backup set. The constructor copies the set's filters into a
 * list model, and Add and Remove change only that model. onOk writes the model back to the set as
 * a new list, so cancelling leaves the set's filters as they were.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.FileFilter2;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The filters of a backup source: each one leaves out the files whose names end with its
 * pattern (such as ".tmp"). OK stores the list in the set.
 */
public class JFilterDialog extends JBasicCtrlDialog
{
	protected BackupSet backupSet;
	protected DefaultListModel filterModel = new DefaultListModel();
	protected JList jFilterList = new JList(filterModel);
	protected JPanel jFilterButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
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
			removeFilters();
		}
	};

	public JFilterDialog(Dialog owner, BackupSet set)
	{
		super(owner);
		this.backupSet = set;
		setTitle(ObcUiResources.resources.getMessage("BACKUP_FILTER"));
		// A null set, or a set with no filter list, gives an empty list.
		ArrayList filters = (set == null ? null : set.getSourceFilters());
		if (filters != null)
		{
			for (int i = 0; i < filters.size(); i++)
				filterModel.addElement(filters.get(i));
		}
		jFilterButtonPanel.setOpaque(false);
		jFilterButtonPanel.add(jAddButton);
		jFilterButtonPanel.add(jRemoveButton);
		getContentPanel().add(new JIxdariaScrollPane(jFilterList), BorderLayout.CENTER);
		getControlPanel().add(jFilterButtonPanel, BorderLayout.WEST);
		minimumSize = new Dimension(400, 260);
	}

	protected void addFilter()
	{
		// Starts the pattern dialog with an empty pattern; a null answer means nothing is added.
		JPatternDialog dlg = new JPatternDialog(this, ObcUiResources.resources.getMessage("NEW_BACKUP_FILTER"), "");
		dlg.setVisible(true);
		String pattern = dlg.getPattern();
		if (pattern == null)
			return;
		ArrayList patterns = new ArrayList();
		patterns.add(pattern);
		// Each new filter gets the current time in milliseconds as its id and uses the pattern
		// both as its name and as its one END_WITH pattern.
		filterModel.addElement(new FileFilter2(Long.toString(System.currentTimeMillis()), pattern, "", "END_WITH", false, true, false, true, patterns));
	}

	protected void removeFilters()
	{
		// Copied to an array before any removal, so removing from the model does not change the
		// values being walked.
		Object[] selected = jFilterList.getSelectedValuesList().toArray();
		for (int i = 0; i < selected.length; i++)
			filterModel.removeElement(selected[i]);
	}

	protected void onOk()
	{
		// Rebuilt in the order the list shows; for example, filters a, b, c with b removed give
		// [a, c].
		ArrayList filters = new ArrayList();
		for (int i = 0; i < filterModel.size(); i++)
			filters.add(filterModel.get(i));
		backupSet.setSourceFilters(filters);
		super.onOk();
	}
}
