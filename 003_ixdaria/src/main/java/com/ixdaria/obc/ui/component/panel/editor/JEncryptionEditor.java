/*
 * Lays out and reads the encryption settings of a backup set: an algorithm and a mode chosen from
 * fixed lists, and a key typed twice. Subclasses add their own top rows, then call addRow for
 * these fields from row 2. setCryptoSettings fills the controls with change tracking off.
 * getCryptoSettings validates the two keys before building the settings. setEncrypted switches the
 * whole group of fields on or off and tells the editor listeners.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Editor of the encryption of a backup set: whether to encrypt, the algorithm, the mode and the
 * key (typed twice).
 */
public class JEncryptionEditor extends JEditor
{
	static final String[] ALGORITHMS = { "AES", "Twofish", "DESede" };
	static final String[] MODES = { "CBC", "ECB" };

	protected JIxdariaLabel jAlgorithmLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("ALGORITHM") + " :");
	protected JIxdariaComboBox jAlgorithmComboBox = new JIxdariaComboBox(ALGORITHMS);
	protected JIxdariaLabel jModeLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("MODE") + " :");
	protected JIxdariaComboBox jModeComboBox = new JIxdariaComboBox(MODES);
	protected JIxdariaLabel jKeyLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("ENCRYPTION_KEY") + " :");
	protected JIxdariaPasswordField jKeyField = new JIxdariaPasswordField();
	protected JIxdariaLabel jConfirmKeyLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("RE_ENTER_ENCRYPTION_KEY") + " :");
	protected JIxdariaPasswordField jConfirmKeyField = new JIxdariaPasswordField();

	/**
	 * Encryption is on unless the key is left empty by choice.
	 */
	protected boolean encrypted = true;

	public JEncryptionEditor()
	{
		super();
		setLayout(new GridBagLayout());
		// Typing in either key field is reported to the editor's listeners.
		trackChanges(jKeyField);
		trackChanges(jConfirmKeyField);
	}

	protected int addRow(int row, java.awt.Component label, java.awt.Component field)
	{
		// Labels sit in column 0 with no extra width; fields sit in column 1, take all spare width
		// and stretch, so the rows line up. Example: addRow(2, ...) fills row 2 and returns 3.
		add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		return row + 1;
	}

	/**
	 * Shows the given settings; null shows the defaults (AES, CBC, no key).
	 */
	public void setCryptoSettings(CryptoSettings settings)
	{
		// Tracking is off while the fields are written, so loading is not reported as a user
		// change; it is turned back on at the end.
		setChangeTrackingEnabled(false);
		String key = (settings == null ? "" : settings.getKey());
		jKeyField.setPasswordText(key);
		jConfirmKeyField.setPasswordText(key);
		// In non-null settings, a null or empty algorithm leaves the combo box on its current
		// item; only null settings reset it to the first entry. The mode below follows the same
		// rule.
		if (settings != null && settings.getAlgorithm() != null && !"".equals(settings.getAlgorithm()))
			jAlgorithmComboBox.setSelectedItem(settings.getAlgorithm());
		else if (settings == null)
			jAlgorithmComboBox.setSelectedItem(ALGORITHMS[0]);
		if (settings != null && settings.getMode() != null && !"".equals(settings.getMode()))
			jModeComboBox.setSelectedItem(settings.getMode());
		else if (settings == null)
			jModeComboBox.setSelectedItem(MODES[0]);
		// Empty algorithm text in the settings turns encryption off; null settings or any other
		// algorithm, including null, keep it on.
		setEncrypted(settings == null || !"".equals(settings.getAlgorithm()));
		setChangeTrackingEnabled(true);
	}

	/**
	 * The settings shown; without encryption the empty settings. The two keys must match.
	 */
	public CryptoSettings getCryptoSettings()
	{
		if (!encrypted)
			return CryptoSettings.createEmpty();
		String key = jKeyField.getPasswordText();
		// The match is checked first, so two blank keys pass it and then fail the blank check;
		// each failure carries a localized message.
		if (!key.equals(jConfirmKeyField.getPasswordText()))
			throw new IllegalArgumentException(ObcUiResources.resources.getMessage("ENCRYPTION_KEY_NOT_MATCH"));
		if ("".equals(key))
			throw new IllegalArgumentException(ObcUiResources.resources.getMessage("ENCRYPTION_KEY_CANNOT_BE_LEFT_BLANK"));
		// The padding and the number 256 are fixed here and are not shown in the editor.
		return new CryptoSettings(key, (String) jAlgorithmComboBox.getSelectedItem(), (String) jModeComboBox.getSelectedItem(), "PKCS7Padding", 256);
	}

	public boolean isEncrypted()
	{
		return encrypted;
	}

	protected void setEncrypted(boolean b)
	{
		encrypted = b;
		// All four controls follow the flag, and the listeners hear the new enabled state.
		jAlgorithmComboBox.setEnabled(b);
		jModeComboBox.setEnabled(b);
		jKeyField.setEnabled(b);
		jConfirmKeyField.setEnabled(b);
		editorListeners.fireEnabledChanged(b);
	}
}
