/*
 * Edits one FileFilter2 through a grid of label and field rows with an include box below them.
 * setFilter fills the fields from the filter and keeps a reference to it, and applyChanges writes
 * the fields back into that same filter, so setFilter must run first. Patterns are shown joined
 * with commas and read back by splitting on commas, trimming each piece and dropping empty ones.
 * setAllowedExtensions limits which pieces applyChanges accepts, by a case-insensitive test on the
 * end of each pattern.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.FileFilter2;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The body of one CDP filter: the folder it applies under, the name endings it matches (comma
 * separated) and whether it includes or excludes them.
 */
public class JCDPFilterPanel extends JPanel
{
	/**
	 * The filter last passed to setFilter; applyChanges writes into it, so it is null until
	 * setFilter has run.
	 */
	protected FileFilter2 filter = null;
	/**
	 * Read on each isAllowed call, so a new value counts from the next applyChanges.
	 */
	protected String allowedExtensions = null;
	JIxdariaTextField jTopDirTextField = new JIxdariaTextField();
	JIxdariaTextField jPatternTextField = new JIxdariaTextField();
	JCheckBox jIncludeCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("INCLUDE"));

	public JCDPFilterPanel()
	{
		super(new GridBagLayout());
		setOpaque(false);
		jIncludeCheckBox.setOpaque(false);
		addRow(0, ObcUiResources.resources.getMessage("TOP_DIRECTORY"), jTopDirTextField);
		addRow(1, ObcUiResources.resources.getMessage("PATTERN"), jPatternTextField);
		// The include box sits in column 1 under the fields and has no label of its own in column
		// 0.
		add(jIncludeCheckBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
	}

	/**
	 * Column 0 holds the label with " :" appended and an 8 pixel gap on its right; column 1 holds
	 * the field, which alone takes extra width (weightx 1.0) and stretches across it.
	 */
	private void addRow(int row, String label, JIxdariaTextField field)
	{
		add(new JIxdariaLabel(label + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 8), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
	}

	/**
	 * Shows the filter; when editable is false the fields are read only.
	 */
	public void setFilter(FileFilter2 filter, boolean editable)
	{
		this.filter = filter;
		jTopDirTextField.setText(filter.getTopDir());
		StringBuilder sb = new StringBuilder();
		ArrayList patterns = filter.getPatterns();
		// Joins with "," and no spaces, e.g. ["*.doc", "*.txt"] shows "*.doc,*.txt"; a null list
		// leaves the field empty.
		for (int i = 0; patterns != null && i < patterns.size(); i++)
			sb.append(i == 0 ? "" : ",").append(patterns.get(i));
		jPatternTextField.setText(sb.toString());
		jIncludeCheckBox.setSelected(filter.isInclude());
		// Fields are filled even when disabled, so a read-only filter can still be seen.
		jTopDirTextField.setEnabled(editable);
		jPatternTextField.setEnabled(editable);
		jIncludeCheckBox.setEnabled(editable);
	}

	/**
	 * The name endings a CDP filter may use, comma separated; null or "" allows any.
	 */
	public void setAllowedExtensions(String allowedExtensions)
	{
		this.allowedExtensions = allowedExtensions;
	}

	/**
	 * Stores the fields in the filter; a pattern outside the allowed endings is refused.
	 */
	public void applyChanges() throws Exception
	{
		ArrayList patterns = new ArrayList();
		// For "a.doc, ,b.txt" the tokens are "a.doc", " " and "b.txt"; the blank one trims to ""
		// and is skipped below.
		StringTokenizer st = new StringTokenizer(jPatternTextField.getText(), ",");
		while (st.hasMoreTokens())
		{
			String pattern = st.nextToken().trim();
			if (pattern.length() == 0)
				continue;
			// The first pattern that fails stops the apply before any setter runs, so the filter
			// keeps all its old values.
			if (!isAllowed(pattern))
				throw new Exception(ObcUiResources.resources.getMessage("INVALID_PATTERN") + " - " + pattern);
			patterns.add(pattern);
		}
		// Top folder and include are stored only after every pattern has passed.
		filter.setTopDir(jTopDirTextField.getText().trim());
		filter.setInclude(jIncludeCheckBox.isSelected());
		filter.setPatterns(patterns);
	}

	private boolean isAllowed(String pattern)
	{
		if (allowedExtensions == null || allowedExtensions.trim().length() == 0)
			return true;
		StringTokenizer st = new StringTokenizer(allowedExtensions, ",");
		while (st.hasMoreTokens())
		{
			// e.g. allowed ".doc, .xls" accepts "Report.DOC", because "report.doc" ends with
			// ".doc", and refuses "a.pdf".
			if (pattern.toLowerCase().endsWith(st.nextToken().trim().toLowerCase()))
				return true;
		}
		return false;
	}
}
