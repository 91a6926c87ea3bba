package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.afc.ui.JIxdariaList;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.Retention;
import com.ixdaria.obc.RetentionPolicy;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JTextField;

/**
 * Edits a retention: how many days or backup jobs deleted and changed files are kept. The
 * retention takes each change as it is made.
 */
public class JOBMRetentionEditor extends JEditor
{
	static final String[] UNITS = { "DAYS", "JOBS" };
	static final String[] POLICY_TYPES = { "DAILY", "WEEKLY", "MONTHLY", "QUARTERLY", "YEARLY", "CUSTOM" };

	Color separatorColor = ColorUtil.parseColor("B1B1B1");
	protected Retention retention = new Retention();
	protected boolean listening = true;
	protected JIxdariaLabel jKeepLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("KEEP_DELETED_FILES_FOR") + " :");
	protected JIxdariaComboBox jCountComboBox = new JIxdariaComboBox(new Object[] { "7", "14", "30", "60", "90" });
	protected JIxdariaComboBox jUnitComboBox = new JIxdariaComboBox(new Object[] { ObcUiResources.resources.getMessage(UNITS[0]), ObcUiResources.resources.getMessage(UNITS[1]) });

	/**
	 * The policy type picked (one of POLICY_TYPES), null until one is picked.
	 */
	protected String policyType = null;
	protected JIxdariaComboBox jPolicyComboBox = null;
	protected DetailSelector jDetailSelector = new DetailSelector();

	/**
	 * Lists the policies of the retention that have the type picked.
	 */
	static class DetailSelector extends JIxdariaList
	{
		void setSelection(Object value)
		{
			if (value == null)
				clearSelection();
			else
				setSelectedValue(value, true);
		}
	}

	public JOBMRetentionEditor()
	{
		super();
		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
		setBorder(new RetentionSeparatorBorder(this));
		jCountComboBox.setEditable(true);
		((JTextField) jCountComboBox.getEditor().getEditorComponent()).setDocument(new DigitsOnlyDocument(this));
		add(jKeepLabel);
		add(jCountComboBox);
		add(jUnitComboBox);
		jCountComboBox.addItemListener(new RetentionCountListener(this));
		jUnitComboBox.addItemListener(new RetentionUnitListener(this));
	}

	/**
	 * Shows the policy types as well, so that the count and unit make one policy (see getPolicy).
	 */
	public void showPolicyTypes()
	{
		BackupSkipResult[] entries = new BackupSkipResult[POLICY_TYPES.length];
		for (int i = 0; i < entries.length; i++)
			entries[i] = new BackupSkipResult(POLICY_TYPES[i], ObcUiResources.resources.getMessage(POLICY_TYPES[i]));
		jPolicyComboBox = new JIxdariaComboBox(entries);
		jPolicyComboBox.setSelectedIndex(-1);
		jPolicyComboBox.addItemListener(new RetentionSelectionListener(this));
		add(jPolicyComboBox, 0);
		remove(jUnitComboBox);
		add(jDetailSelector);
	}

	/**
	 * Picks the policy type shown under the given name and lists the retention's policies of it.
	 */
	void applyPolicy(String name)
	{
		for (int i = 0; i < POLICY_TYPES.length; i++)
		{
			if (ObcUiResources.resources.getMessage(POLICY_TYPES[i]).equals(name))
				policyType = POLICY_TYPES[i];
		}
		java.util.Vector same = new java.util.Vector();
		for (int i = 0; i < retention.getRules().size(); i++)
		{
			Object rule = retention.getRules().get(i);
			if (rule instanceof RetentionPolicy && ((RetentionPolicy) rule).getType().equals(policyType))
				same.add(Integer.toString(((RetentionPolicy) rule).getRetentionNum()));
		}
		jDetailSelector.setListData(same);
		notifyChanged();
	}

	static DetailSelector getDetailSelector(JOBMRetentionEditor editor)
	{
		return editor.jDetailSelector;
	}

	/**
	 * The policy made of the type and count shown, null while no type is picked.
	 */
	public RetentionPolicy getPolicy()
	{
		return (policyType == null ? null : new RetentionPolicy(policyType, retention.getValue()));
	}

	public void setRetention(Retention retention)
	{
		this.retention = (retention == null ? new Retention() : retention);
		listening = false;
		jCountComboBox.setSelectedItem(Integer.toString(this.retention.getValue()));
		jUnitComboBox.setSelectedIndex("JOBS".equals(this.retention.getUnit()) ? 1 : 0);
		listening = true;
	}

	public Retention getRetention()
	{
		return retention;
	}

	/**
	 * The retention takes the count and unit shown; a count that is empty or not above 0 is put
	 * back to the one the retention holds.
	 */
	void updateRetention()
	{
		if (!listening)
			return;
		String text = String.valueOf(jCountComboBox.getSelectedItem()).trim();
		int count = (text.length() == 0 || text.length() > 9 ? 0 : Integer.parseInt(text));
		if (count <= 0)
		{
			listening = false;
			jCountComboBox.setSelectedItem(Integer.toString(retention.getValue()));
			listening = true;
			return;
		}
		retention.setValue(count);
		retention.setUnit(UNITS[Math.max(0, jUnitComboBox.getSelectedIndex())]);
	}
}
