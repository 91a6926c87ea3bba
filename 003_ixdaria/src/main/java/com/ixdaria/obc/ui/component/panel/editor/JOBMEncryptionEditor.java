/*
 * Adds an on/off check box and a settings heading above the base encryption fields. Ticking or
 * unticking the box calls setEncrypted, which enables or disables the fields, and reports a
 * change. With the box off, getCryptoSettings returns empty settings. The override of setEncrypted
 * keeps the box in step when settings are loaded through setCryptoSettings.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;

/**
 * Encryption editor with an "encrypt backup data" switch above the algorithm, mode and key.
 */
public class JOBMEncryptionEditor extends JEncryptionEditor
{
	Color customBorderColor = ColorUtil.parseColor("CECECE");

	protected JCheckBox jEncryptCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("ENCRYPT_BACKUP_DATA"));
	protected JIxdariaLabel jSettingLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("ENCRYPTION_SETTING"));

	public JOBMEncryptionEditor()
	{
		super();
		jEncryptCheckBox.setOpaque(false);
		// Ticked to match the base class, where encryption starts on.
		jEncryptCheckBox.setSelected(true);
		jSettingLabel.setBorder(new UnderlineBorder(this, 0, 0, 4, 0));
		add(jEncryptCheckBox, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(jSettingLabel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		int row = 2;
		row = addRow(row, jAlgorithmLabel, jAlgorithmComboBox);
		row = addRow(row, jModeLabel, jModeComboBox);
		row = addRow(row, jKeyLabel, jKeyField);
		row = addRow(row, jConfirmKeyLabel, jConfirmKeyField);
		jEncryptCheckBox.addItemListener(new EncryptionToggleListener(this));
		jAlgorithmComboBox.addItemListener(new EncryptionOptionListener(this));
		jModeComboBox.addItemListener(new EncryptionKeyListener(this));
	}

	protected void setEncrypted(boolean b)
	{
		super.setEncrypted(b);
		// The null test covers a call made before this class's fields are set, since they are
		// initialized only after the superclass constructor returns. The box is changed only when
		// it differs from the flag.
		if (jEncryptCheckBox != null && jEncryptCheckBox.isSelected() != b)
			jEncryptCheckBox.setSelected(b);
	}

	static void handleToggle(JOBMEncryptionEditor editor, ItemEvent event)
	{
		editor.setEncrypted(event.getStateChange() == ItemEvent.SELECTED);
		// The change is reported even when the box is unticked, so listeners learn that encryption
		// was turned off.
		editor.notifyChanged();
	}

	static void handleOptionChange(JOBMEncryptionEditor editor, ItemEvent event)
	{
		// Only the newly selected algorithm notifies, not the item it replaced.
		if (event.getStateChange() == ItemEvent.SELECTED)
			editor.notifyChanged();
	}

	static void handleKeyChange(JOBMEncryptionEditor editor, ItemEvent event)
	{
		// Same rule for the mode box: only the SELECTED event of a switch notifies.
		if (event.getStateChange() == ItemEvent.SELECTED)
			editor.notifyChanged();
	}
}
