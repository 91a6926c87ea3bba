package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.ui.BackupSetTypeList;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.window.wizard.WizardStep;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

/**
 * The backup set page: the name and the type of the set the wizard step holds. Picking another
 * type replaces the set with a new one of that type that keeps the id and the name.
 */
public class JOBMBackupSetSettingPanel extends JPanel
{
	protected WizardStep step;
	protected JIxdariaLabel jNameLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("NAME") + " :");
	protected JIxdariaTextField jNameTextField = new JIxdariaTextField();
	protected JIxdariaLabel jTypeLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("BACKUP_SET_TYPE") + " :");
	protected JIxdariaComboBox jTypeComboBox = new JIxdariaComboBox();
	private boolean listening = false;

	public JOBMBackupSetSettingPanel(WizardStep step)
	{
		super(new GridBagLayout());
		this.step = step;
		setOpaque(false);
		add(jNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		add(jNameTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		add(jTypeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		add(jTypeComboBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		Vector types = BackupSetTypeList.getTypes();
		jTypeComboBox.setModel(new DefaultComboBoxModel(types == null ? new Vector() : types));
		loadSettings();
		jTypeComboBox.addItemListener(new BackupSetSettingItemListener(this));
		listening = true;
	}

	/**
	 * Shows the name and type of the step's set.
	 */
	public void loadSettings()
	{
		BackupSet set = step.getSelectedOption();
		if (set == null)
			return;
		jNameTextField.setText(set.getName());
		for (int i = 0; i < jTypeComboBox.getItemCount(); i++)
		{
			BackupSkipResult type = (BackupSkipResult) jTypeComboBox.getItemAt(i);
			if (type.getKey().equals(set.getType()))
				jTypeComboBox.setSelectedIndex(i);
		}
	}

	/**
	 * The type cannot be changed for a set that exists already; nothing can be changed when it is
	 * read only.
	 */
	public void setFieldsEnabled(boolean existingSet, boolean readOnly)
	{
		jNameTextField.setEnabled(!readOnly);
		jTypeComboBox.setEnabled(!existingSet && !readOnly);
	}

	/**
	 * Stores the name in the set; an empty name is refused.
	 */
	public void validateSettings() throws Exception
	{
		String name = jNameTextField.getText().trim();
		if ("".equals(name))
			throw new Exception(ObcUiResources.resources.getMessage("NAME_CANNOT_BE_LEFT_BLANK"));
		BackupSet set = step.getSelectedOption();
		if (set != null)
			set.setName(name);
	}

	static void onStateChanged(JOBMBackupSetSettingPanel panel, ItemEvent e)
	{
		if (!panel.listening || e.getStateChange() != ItemEvent.SELECTED || !(e.getItem() instanceof BackupSkipResult))
			return;
		String type = ((BackupSkipResult) e.getItem()).getKey();
		BackupSet old = panel.step.getSelectedOption();
		if (old != null && type.equals(old.getType()))
			return;
		BackupSet set = ObcUiContext.getContext().getPlugin(type);
		if (set == null)
			return;
		if (old != null)
		{
			set.setId(old.getId());
			set.setName(old.getName());
		}
		panel.step.setSelectedOption(set);
		panel.step.refreshOptions();
	}
}
