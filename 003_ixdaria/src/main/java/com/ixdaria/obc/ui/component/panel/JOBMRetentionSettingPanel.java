package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.Retention;
import com.ixdaria.obc.RetentionPolicy;
import com.ixdaria.obc.SelectableItemWrapper;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The retention policy of a backup set: how long deleted and changed files are kept on the backup
 * server, in days or in backup jobs, and, when customized, the advanced policies (keep the last N
 * daily, weekly ... snapshots) that the retention holds as its rules.
 */
public class JOBMRetentionSettingPanel extends JPanel
{
	static final String[] UNITS = { "DAYS", "JOBS" };

	protected BackupSet backupSet = null;
	protected JIxdariaLabel jKeepLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("KEEP_DELETED_FILES_FOR") + " :");
	protected JSpinner jValueSpinner = new JSpinner(new SpinnerNumberModel(7, 1, 9999, 1));
	protected JIxdariaComboBox jUnitComboBox = new JIxdariaComboBox();
	protected JCheckBox jCustomizeCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("CUSTOMIZE"));
	protected JIxdariaComboBox jPolicyComboBox = new JIxdariaComboBox();
	protected JIxdariaComboBox jSimpleRetentionNumComboBox = new JIxdariaComboBox(new Object[] { "1", "2", "3", "4", "5", "6", "7", "10", "12", "14", "30" });
	/**
	 * The policy item being edited by the number box, null when none.
	 */
	protected RetentionItem retentionControl = null;
	/**
	 * The customize part: the policy list, its number and its buttons.
	 */
	protected PolicyPanel settingsPanel = new PolicyPanel();
	protected RetentionPolicyListener policyListener = new RetentionPolicyListener(this);
	private boolean loading = false;

	public JOBMRetentionSettingPanel()
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 4));
		setOpaque(false);
		Object[] units = new Object[UNITS.length];
		for (int i = 0; i < UNITS.length; i++)
			units[i] = new SelectableItemWrapper(UNITS[i], ObcUiResources.resources.getMessage(UNITS[i]), false);
		jUnitComboBox.setModel(new DefaultComboBoxModel(units));
		add(jKeepLabel);
		add(jValueSpinner);
		add(jUnitComboBox);
		jCustomizeCheckBox.setOpaque(false);
		jSimpleRetentionNumComboBox.setEditable(true);
		add(jCustomizeCheckBox);
		add(settingsPanel);
		setCustomizeSelected(false);
		jUnitComboBox.addItemListener(new RetentionRefreshListener(this));
		jCustomizeCheckBox.addItemListener(new RetentionSettingPolicyListener(this));
		jPolicyComboBox.addItemListener(new RetentionSettingListener(this));
		jSimpleRetentionNumComboBox.addItemListener(new RetentionNumListener(this));
	}

	/**
	 * The policy list and its controls; its controller carries out the actions on the policies.
	 */
	class PolicyPanel extends JPanel
	{
		private final PolicyController controller = new PolicyController();

		PolicyPanel()
		{
			super(new FlowLayout(FlowLayout.LEFT, 4, 0));
			setOpaque(false);
			add(jPolicyComboBox);
			add(jSimpleRetentionNumComboBox);
			add(new com.ixdaria.obc.ui.component.JTextIconButton(ObcUiResources.resources.getMessage("ADD"))
			{
				protected void onAction()
				{
					controller.performAction("ADD");
				}
			});
			add(new com.ixdaria.obc.ui.component.JTextIconButton(ObcUiResources.resources.getMessage("REMOVE"))
			{
				protected void onAction()
				{
					controller.performAction("REMOVE");
				}
			});
		}

		PolicyController getController()
		{
			return controller;
		}
	}

	/**
	 * ADD asks for a new policy in the retention dialog (and adds it), CUSTOMIZE does so when there
	 * is none yet; REMOVE takes out the policy picked in the list.
	 */
	class PolicyController implements com.ixdaria.obc.RestoreMarker
	{
		void performAction(String action)
		{
			if ("CUSTOMIZE".equals(action) && jPolicyComboBox.getItemCount() == 0)
				action = "ADD";
			if ("ADD".equals(action))
			{
				if (backupSet == null || loading)
					return;
				Window owner = SwingUtilities.getWindowAncestor(JOBMRetentionSettingPanel.this);
				RetentionPolicy policy = com.ixdaria.obc.ui.window.JOBMRetentionDialog.requestPolicy(owner);
				if (policy != null)
					policyListener.onItemAdded(new com.ixdaria.obc.ValueEvent(this, policy));
			}
			else if ("REMOVE".equals(action) && retentionControl != null && backupSet != null && backupSet.getRetention() != null)
			{
				backupSet.getRetention().getRules().remove(retentionControl.getPolicy());
				policyListener.onItemRemoved(new com.ixdaria.obc.ValueEvent(this, retentionControl.getPolicy()));
			}
		}
	}

	/**
	 * The retention of the set, made when it has none.
	 */
	protected Retention getRetention()
	{
		Retention retention = backupSet.getRetention();
		if (retention == null)
		{
			retention = new Retention();
			backupSet.setRetention(retention);
		}
		return retention;
	}

	/**
	 * Adds the policy to the rules of the set's retention and picks it in the list.
	 */
	void applyPolicy(RetentionPolicy policy)
	{
		if (backupSet == null)
			return;
		ArrayList rules = getRetention().getRules();
		if (!rules.contains(policy))
			rules.add(policy);
		refreshPolicies();
		jPolicyComboBox.setSelectedIndex(rules.indexOf(policy));
		onPolicySelected();
	}

	/**
	 * Fills the policy list again from the rules of the set's retention.
	 */
	void refreshPolicies()
	{
		loading = true;
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		ArrayList rules = (backupSet == null || backupSet.getRetention() == null ? new ArrayList() : backupSet.getRetention().getRules());
		for (int i = 0; i < rules.size(); i++)
			model.addElement(new RetentionItem(this, (RetentionPolicy) rules.get(i)));
		jPolicyComboBox.setModel(model);
		loading = false;
		onPolicySelected();
	}

	/**
	 * The number box shows the policy picked in the list.
	 */
	void onPolicySelected()
	{
		retentionControl = (RetentionItem) jPolicyComboBox.getSelectedItem();
		jSimpleRetentionNumComboBox.setEnabled(retentionControl != null && jCustomizeCheckBox.isSelected());
		if (retentionControl != null)
			jSimpleRetentionNumComboBox.setSelectedItem(Integer.toString(retentionControl.getSetting().getRetentionNum()));
	}

	/**
	 * The policy controls are usable only while customizing.
	 */
	void setCustomizeSelected(boolean selected)
	{
		for (int i = 0; i < settingsPanel.getComponentCount(); i++)
			settingsPanel.getComponent(i).setEnabled(selected);
		jSimpleRetentionNumComboBox.setEnabled(selected && retentionControl != null);
	}

	/**
	 * The set's retention takes the days or jobs shown.
	 */
	void updateRetention()
	{
		if (!loading)
			applyChanges();
	}

	/**
	 * Shows the retention of the set.
	 */
	public void setBackupSet(BackupSet set)
	{
		loading = true;
		backupSet = set;
		Retention retention = (set == null ? null : set.getRetention());
		if (retention == null)
			retention = new Retention();
		jValueSpinner.setValue(Integer.valueOf(Math.max(1, retention.getValue())));
		for (int i = 0; i < UNITS.length; i++)
		{
			if (UNITS[i].equals(retention.getUnit()))
				jUnitComboBox.setSelectedIndex(i);
		}
		jCustomizeCheckBox.setSelected(retention.getRules().size() > 0);
		loading = false;
		refreshPolicies();
		setCustomizeSelected(jCustomizeCheckBox.isSelected());
	}

	/**
	 * Stores the retention shown in the set, keeping its rules and exceptions.
	 */
	public void applyChanges()
	{
		if (backupSet == null)
			return;
		Retention retention = backupSet.getRetention();
		if (retention == null)
		{
			retention = new Retention();
			backupSet.setRetention(retention);
		}
		retention.setValue(((Integer) jValueSpinner.getValue()).intValue());
		retention.setUnit((String) ((SelectableItemWrapper) jUnitComboBox.getSelectedItem()).getItem());
		if (!jCustomizeCheckBox.isSelected())
			retention.getRules().clear();
	}
}
