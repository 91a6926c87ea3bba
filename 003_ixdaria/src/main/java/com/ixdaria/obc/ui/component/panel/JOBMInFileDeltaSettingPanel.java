/*
 * Edits whether a set may send in-file deltas and the largest number of deltas allowed. The number
 * is entered in an editable number box with preset choices from 10 to 200. setBackupSet loads both
 * values, and applyChanges checks them and writes them back.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaNumericalComboBox;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * In-file delta of a set: whether changed files are sent as deltas, and how many deltas may
 * follow a full upload of a file.
 */
public class JOBMInFileDeltaSettingPanel extends JPanel
{
	Color lineBorderColor = ColorUtil.parseColor("B1B1B1");
	protected BackupSet backupSet = null;
	protected JCheckBox jInFileDeltaCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("IN_FILE_DELTA"));
	protected JIxdariaLabel jFullDeltaNumLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("MAX_NO_OF_DELTA") + " :");
	JIxdariaNumericalComboBox jFullDeltaNumComboBox = new JIxdariaNumericalComboBox(new Object[] { "10", "50", "100", "200" });
	protected JPanel jDetailPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));

	public JOBMInFileDeltaSettingPanel()
	{
		super(new BorderLayout(0, 4));
		setOpaque(false);
		jInFileDeltaCheckBox.setOpaque(false);
		jDetailPanel.setOpaque(false);
		jDetailPanel.setBorder(new InFileDeltaSettingBorder(this, 4, 4, 4, 4));
		jDetailPanel.add(jFullDeltaNumLabel);
		jDetailPanel.add(jFullDeltaNumComboBox);
		add(jInFileDeltaCheckBox, BorderLayout.NORTH);
		add(jDetailPanel, BorderLayout.CENTER);
		jInFileDeltaCheckBox.addItemListener(new InFileDeltaSettingListener(this));
		jFullDeltaNumComboBox.addItemListener(new InFileDeltaFullNumListener(this));
	}

	/**
	 * The number box and its caption are usable only while in-file delta is ticked.
	 */
	static void setInFileDeltaSelected(JOBMInFileDeltaSettingPanel panel, boolean selected)
	{
		panel.jFullDeltaNumLabel.setEnabled(selected);
		panel.jFullDeltaNumComboBox.setEnabled(selected);
	}

	/**
	 * The number of deltas entered, -1 when none is.
	 */
	public int getFullDeltaNum()
	{
		return jFullDeltaNumComboBox.getNumber();
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		jInFileDeltaCheckBox.setSelected(set != null && set.isAllowIncremental());
		// The stored count goes into the box's editor text, so a value outside the presets, such
		// as 30, still shows. A null set leaves the box blank.
		jFullDeltaNumComboBox.getEditor().setItem(set == null ? "" : String.valueOf(set.getMaxDeltaCount()));
		// Called directly because setSelected fires no item event when the box keeps its state.
		// Without this call, the enabled state of the number box could stay as it was for the
		// previous set.
		setInFileDeltaSelected(this, jInFileDeltaCheckBox.isSelected());
	}

	/**
	 * Stores the setting in the set; the number of deltas must be a positive number.
	 */
	public void applyChanges() throws Exception
	{
		if (backupSet == null)
			return;
		int num = getFullDeltaNum();
		// The check runs before any setter, so a failure leaves the set unchanged. With delta off,
		// a bad number is accepted: for example, off with a blank entry (-1) stores only
		// allowIncremental false and keeps the old delta count.
		if (jInFileDeltaCheckBox.isSelected() && num <= 0)
			throw new Exception(ObcUiResources.resources.getMessage("INVALID_MAX_NO_OF_DELTA"));
		backupSet.setAllowIncremental(jInFileDeltaCheckBox.isSelected());
		if (num > 0)
			backupSet.setMaxDeltaCount(num);
	}
}
