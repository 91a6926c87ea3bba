/*
 * Offers a choice between a default key, given from outside with setDefaultKey, and a custom key
 * with its own algorithm and mode, laid out above the base editor's rows. Custom starts selected.
 * The custom button's item events enable or disable the algorithm, mode and key fields, while
 * combo box selections report changes. When settings are read with the default chosen, the default
 * key is written into both key fields so the base class's match and blank checks apply to it.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.afc.ui.JIxdariaRadioButtonPanel;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;

/**
 * Encryption editor of the simpler edition: a choice between the default (the login password as
 * key) and a custom key with its algorithm and mode.
 */
public class JACBEncryptionEditor extends JEncryptionEditor
{
	protected JIxdariaRadioButtonPanel jDefaultRadioButton = new JIxdariaRadioButtonPanel(ObcUiResources.resources.getMessage("DEFAULT"));
	protected JIxdariaRadioButtonPanel jCustomRadioButton = new JIxdariaRadioButtonPanel(ObcUiResources.resources.getMessage("CUSTOM"));
	protected String defaultKey = "";

	public JACBEncryptionEditor()
	{
		super();
		ButtonGroup group = new ButtonGroup();
		jDefaultRadioButton.addToGroup(group);
		jCustomRadioButton.addToGroup(group);
		// Starting on custom keeps the fields, which start enabled, consistent with the choice
		// shown.
		jCustomRadioButton.setSelected(true);
		add(jDefaultRadioButton, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(jCustomRadioButton, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		int row = 2;
		row = addRow(row, jAlgorithmLabel, jAlgorithmComboBox);
		row = addRow(row, jModeLabel, jModeComboBox);
		row = addRow(row, jKeyLabel, jKeyField);
		row = addRow(row, jConfirmKeyLabel, jConfirmKeyField);
		jCustomRadioButton.addItemListener(new EncryptionFlagListener(this));
		jModeComboBox.addItemListener(new EncryptionModeListener(this));
		jAlgorithmComboBox.addItemListener(new EncryptionAdapteeListener(this));
	}

	/**
	 * The key used when the default is chosen.
	 */
	public void setDefaultKey(String key)
	{
		// Null is stored as empty text, so with the default chosen getCryptoSettings then fails
		// the base class's blank-key check.
		defaultKey = (key == null ? "" : key);
	}

	public com.ixdaria.obc.CryptoSettings getCryptoSettings()
	{
		if (jDefaultRadioButton.isSelected())
		{
			// This overwrites whatever was typed in the custom key fields.
			jKeyField.setPasswordText(defaultKey);
			jConfirmKeyField.setPasswordText(defaultKey);
		}
		return super.getCryptoSettings();
	}

	/**
	 * The custom fields can be edited only while custom is chosen.
	 */
	static void handleFlagChange(JACBEncryptionEditor editor, ItemEvent event)
	{
		// Selected means the custom button was picked; deselected means the default was, so the
		// custom fields are disabled.
		boolean custom = event.getStateChange() == ItemEvent.SELECTED;
		editor.jAlgorithmComboBox.setEnabled(custom);
		editor.jModeComboBox.setEnabled(custom);
		editor.jKeyField.setEnabled(custom);
		editor.jConfirmKeyField.setEnabled(custom);
		editor.notifyChanged();
	}

	static void handleModeChange(JACBEncryptionEditor editor, ItemEvent event)
	{
		// Only the SELECTED half of a combo box change notifies, so one switch of item, which also
		// fires DESELECTED for the old item, counts once.
		if (event.getStateChange() == ItemEvent.SELECTED)
			editor.notifyChanged();
	}

	void onItemStateChanged(ItemEvent event)
	{
		if (event.getStateChange() == ItemEvent.SELECTED)
			notifyChanged();
	}
}
