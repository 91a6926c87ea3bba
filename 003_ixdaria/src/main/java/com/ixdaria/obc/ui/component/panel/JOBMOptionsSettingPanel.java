package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The options of a backup set: follow links, compress, skip files in error and empty folders;
 * with "use default settings" ticked the options are left as they are and cannot be changed.
 */
public class JOBMOptionsSettingPanel extends JPanel
{
	protected BackupSet backupSet = null;
	protected JCheckBox jDefaultCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("USE_DEFAULT_SETTINGS"));
	protected JCheckBox jFollowLinkCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("FOLLOW_LINK"));
	protected JCheckBox jCompressCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("COMPRESSION"));
	protected JCheckBox jSkipOnErrorCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("SKIP_ON_ERROR"));
	protected JCheckBox jSkipEmptyCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("SKIP_EMPTY_FOLDER"));

	public JOBMOptionsSettingPanel()
	{
		super(new GridLayout(0, 1, 0, 4));
		setOpaque(false);
		JCheckBox[] boxes = { jDefaultCheckBox, jFollowLinkCheckBox, jCompressCheckBox, jSkipOnErrorCheckBox, jSkipEmptyCheckBox };
		for (int i = 0; i < boxes.length; i++)
		{
			boxes[i].setOpaque(false);
			add(boxes[i]);
		}
		jDefaultCheckBox.addItemListener(new OptionsSettingListener(this));
	}

	/**
	 * The option boxes can be changed only when enabled.
	 */
	static void updateOptionState(JOBMOptionsSettingPanel panel, boolean enabled)
	{
		panel.jFollowLinkCheckBox.setEnabled(enabled);
		panel.jCompressCheckBox.setEnabled(enabled);
		panel.jSkipOnErrorCheckBox.setEnabled(enabled);
		panel.jSkipEmptyCheckBox.setEnabled(enabled);
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		jDefaultCheckBox.setSelected(false);
		jFollowLinkCheckBox.setSelected(set != null && set.isLinkFlag());
		jCompressCheckBox.setSelected(set != null && set.isCompress());
		jSkipOnErrorCheckBox.setSelected(set != null && set.isSkipOnError());
		jSkipEmptyCheckBox.setSelected(set != null && set.isSkipEmpty());
		updateOptionState(this, true);
	}

	/**
	 * Stores the options shown in the set, unless the default settings are kept.
	 */
	public void applyChanges()
	{
		if (backupSet == null || jDefaultCheckBox.isSelected())
			return;
		backupSet.setLinkFlag(jFollowLinkCheckBox.isSelected());
		backupSet.setCompress(jCompressCheckBox.isSelected());
		backupSet.setSkipOnError(jSkipOnErrorCheckBox.isSelected());
		backupSet.setSkipEmpty(jSkipEmptyCheckBox.isSelected());
	}
}
