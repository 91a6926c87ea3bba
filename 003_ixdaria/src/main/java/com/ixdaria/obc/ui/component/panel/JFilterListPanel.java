/*
 * Shows the filters of a BackupSet in a combo box and binds the fields below it to whichever
 * filter is picked. setBackupSet loads the set's filter list into the combo model, and
 * showSelected copies the picked filter into the fields, enabling them only when a filter is
 * picked. After that, each keystroke in a text field runs filterDocumentChanged, which rewrites
 * the name, top folder and whole pattern list of the picked filter, while the include box writes
 * its state straight to that filter. The combo holds the objects the set's filter list returns, so
 * edits change those objects in place with no apply step.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.FileFilter2;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

/**
 * The backup filters of a set, one at a time: pick a filter in the list and edit its name, top
 * folder and patterns (comma separated), and whether it includes or excludes what they match.
 * Edits go to the filter as they are made.
 */
public class JFilterListPanel extends JPanel
{
	/** False while the fields are being filled from the picked filter. */
	boolean eventsEnabled = true;
	/**
	 * Kept as a reference only; the filters are read from its list when it is set.
	 */
	protected BackupSet backupSet = null;
	/**
	 * Holds FileFilter2 objects; its selected item is the filter every handler reads and writes,
	 * and it is null when the list is empty.
	 */
	protected DefaultComboBoxModel filterModel = new DefaultComboBoxModel();
	protected JIxdariaComboBox jFilterComboBox = new JIxdariaComboBox();
	protected JIxdariaTextField jNameTextField = new JIxdariaTextField();
	protected JIxdariaTextField jTopDirTextField = new JIxdariaTextField();
	protected JIxdariaTextField jPatternTextField = new JIxdariaTextField();
	protected JCheckBox jIncludeCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("INCLUDE"));

	public JFilterListPanel()
	{
		super(new GridBagLayout());
		setOpaque(false);
		jIncludeCheckBox.setOpaque(false);
		jFilterComboBox.setModel(filterModel);
		add(jFilterComboBox, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 0), 0, 0));
		addRow(1, "NAME", jNameTextField);
		addRow(2, "TOP_DIRECTORY", jTopDirTextField);
		addRow(3, "PATTERN", jPatternTextField);
		add(jIncludeCheckBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		// The combo and the include box share one handler type; filterItemStateChanged tells them
		// apart by the event source.
		jFilterComboBox.addItemListener(new FilterListItemListener2(this));
		jIncludeCheckBox.addItemListener(new FilterListItemListener2(this));
		// Runs with an empty model, so the fields start blank and disabled until setBackupSet
		// supplies filters.
		showSelected(this);
	}

	private void addRow(int row, String key, JIxdariaTextField field)
	{
		add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 8), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
		// Each field gets its own listener, and each listener rewrites all fields of the picked
		// filter, not only the one typed in.
		field.getDocument().addDocumentListener(new FilterListDocumentListener(this));
	}

	/** Another filter picked shows its values; the include box goes to the picked filter. */
	static void filterItemStateChanged(JFilterListPanel panel, ItemEvent e)
	{
		// The include state is written whether the box was ticked or cleared; for the combo only
		// SELECTED counts, since changing the pick also fires DESELECTED for the old item.
		if (e.getSource() == panel.jIncludeCheckBox)
		{
			FileFilter2 f = (FileFilter2) panel.filterModel.getSelectedItem();
			if (f != null)
				f.setInclude(panel.jIncludeCheckBox.isSelected());
		}
		else if (e.getStateChange() == ItemEvent.SELECTED)
			showSelected(panel);
	}

	/** The picked filter takes the text of the fields. */
	static void filterDocumentChanged(JFilterListPanel panel, DocumentEvent e)
	{
		FileFilter2 f = (FileFilter2) panel.filterModel.getSelectedItem();
		if (f == null)
			return;
		// The name is kept untrimmed and the top folder trimmed; patterns are split on commas and
		// trimmed with blanks dropped, so "*.doc, ,*.txt" becomes ["*.doc", "*.txt"].
		f.setName(panel.jNameTextField.getText());
		f.setTopDir(panel.jTopDirTextField.getText().trim());
		ArrayList patterns = new ArrayList();
		StringTokenizer st = new StringTokenizer(panel.jPatternTextField.getText(), ",");
		while (st.hasMoreTokens())
		{
			String pattern = st.nextToken().trim();
			if (pattern.length() > 0)
				patterns.add(pattern);
		}
		f.setPatterns(patterns);
		// Repaints so the combo shows the filter's new name at once.
		panel.jFilterComboBox.repaint();
	}

	static void showSelected(JFilterListPanel panel)
	{
		FileFilter2 f = (FileFilter2) panel.filterModel.getSelectedItem();
		panel.eventsEnabled = false;
		panel.jNameTextField.setText(f == null ? "" : f.getName());
		panel.jTopDirTextField.setText(f == null ? "" : f.getTopDir());
		StringBuilder sb = new StringBuilder();
		ArrayList patterns = (f == null ? null : f.getPatterns());
		// Joined with "," and no spaces; no filter or a null pattern list gives "".
		for (int i = 0; patterns != null && i < patterns.size(); i++)
			sb.append(i == 0 ? "" : ",").append(patterns.get(i));
		panel.jPatternTextField.setText(sb.toString());
		panel.jIncludeCheckBox.setSelected(f != null && f.isInclude());
		panel.eventsEnabled = true;
		// With no filter picked every input is disabled, so nothing is typed that has no filter to
		// go to.
		panel.jNameTextField.setEnabled(f != null);
		panel.jTopDirTextField.setEnabled(f != null);
		panel.jPatternTextField.setEnabled(f != null);
		panel.jIncludeCheckBox.setEnabled(f != null);
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		eventsEnabled = false;
		// When the first element goes into the emptied DefaultComboBoxModel it becomes the
		// selected item, so after loading the first filter is picked.
		filterModel.removeAllElements();
		ArrayList filters = (set == null ? null : set.getFileFilters());
		for (int i = 0; filters != null && i < filters.size(); i++)
			filterModel.addElement(filters.get(i));
		eventsEnabled = true;
		// Runs after eventsEnabled is back on; showSelected turns it off itself while it fills the
		// fields.
		showSelected(this);
	}
}
