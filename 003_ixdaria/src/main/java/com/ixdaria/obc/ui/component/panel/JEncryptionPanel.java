package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.editor.JACBEncryptionEditor;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Whether a new backup set is encrypted and, when it is, with the default key or a custom one.
 */
public class JEncryptionPanel extends JPanel
{
	protected JCheckBox jEncryptCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("ENCRYPT_BACKUP_DATA"));
	protected JACBEncryptionEditor jEditor = new JACBEncryptionEditor();

	public JEncryptionPanel(String defaultKey)
	{
		super(new BorderLayout(0, 4));
		setOpaque(false);
		jEncryptCheckBox.setOpaque(false);
		jEncryptCheckBox.setSelected(true);
		jEditor.setDefaultKey(defaultKey);
		add(jEncryptCheckBox, BorderLayout.NORTH);
		add(jEditor, BorderLayout.CENTER);
		jEncryptCheckBox.addItemListener(new EncryptionItemListener(this));
	}

	static void encryptionItemStateChanged(JEncryptionPanel panel, ItemEvent e)
	{
		panel.jEditor.setVisible(e.getStateChange() == ItemEvent.SELECTED);
	}

	/**
	 * The settings chosen; the empty settings when the data is not encrypted.
	 */
	public CryptoSettings getCryptoSettings()
	{
		return (jEncryptCheckBox.isSelected() ? jEditor.getCryptoSettings() : CryptoSettings.createEmpty());
	}
}
