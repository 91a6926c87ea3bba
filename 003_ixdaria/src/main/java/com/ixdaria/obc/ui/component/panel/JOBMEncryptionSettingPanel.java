/*
 * Shows the encryption of one backup set, read-only, as three stacked labels: algorithm, mode and
 * key length. Only setBackupSet fills the labels, and nothing here writes back to the set.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.EncryptionSettings;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * The encryption of a backup set, which is fixed when the set is made: algorithm, mode and key
 * length.
 */
public class JOBMEncryptionSettingPanel extends JPanel
{
	protected JIxdariaLabel jAlgorithmLabel = new JIxdariaLabel();
	protected JIxdariaLabel jModeLabel = new JIxdariaLabel();
	protected JIxdariaLabel jKeyLengthLabel = new JIxdariaLabel();
	Color lineBorderColor = ColorUtil.parseColor("B1B1B1");

	public JOBMEncryptionSettingPanel()
	{
		super(new GridLayout(3, 1, 0, 4));
		setOpaque(false);
		setBorder(new EncryptionSettingBorder(this, 8, 8, 8, 8));
		add(jAlgorithmLabel);
		add(jModeLabel);
		add(jKeyLengthLabel);
	}

	public void setBackupSet(BackupSet set)
	{
		// A null set and a set with no encryption are handled alike. An encryption with a null or
		// empty algorithm also counts as none. In that case the algorithm row shows the NONE
		// message, and the mode and key-length rows show only their caption and colon.
		EncryptionSettings encryption = (set == null ? null : set.getEncryption());
		boolean none = encryption == null || encryption.getAlgorithm() == null || "".equals(encryption.getAlgorithm());
		jAlgorithmLabel.setText(ObcUiResources.resources.getMessage("ALGORITHM") + " : " + (none ? ObcUiResources.resources.getMessage("NONE") : encryption.getAlgorithm()));
		jModeLabel.setText(ObcUiResources.resources.getMessage("MODE") + " : " + (none ? "" : encryption.getMode()));
		jKeyLengthLabel.setText(ObcUiResources.resources.getMessage("KEY_LENGTH") + " : " + (none ? "" : Integer.toString(encryption.getKeyLength())));
	}
}
