/*
 * Edits the name, schedule and filter list of the set at index 0 of the current sets. The
 * constructor fills the fields from the set, and the schedule check box shows or hides the editor
 * through ACBSettingStateListener. onOk checks the name, then either saves the schedule or turns
 * it off, and sets the name only after that step succeeded.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.JACBFilterListPanel;
import com.ixdaria.obc.ui.component.panel.editor.JACBScheduleEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Settings of the one backup set of this edition: its name and its schedule, which can be turned
 * off as a whole.
 */
public class JACBSettingDialog extends JBasicCtrlDialog
{
	protected BackupSet backupSet;
	protected JPanel jNamePanel = new JPanel(new BorderLayout(8, 0));
	protected JIxdariaTextField jNameTextField = new JIxdariaTextField();
	protected JCheckBox jScheduleCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("BACKUP_SCHEDULE"));
	protected JACBScheduleEditor jScheduleEditor = new JACBScheduleEditor();
	protected JACBFilterListPanel jFilterPanel = new JACBFilterListPanel();

	public JACBSettingDialog(Frame owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("BACKUP_SETTING"));
		// May be null when there is no set; each use in the constructor allows for that, and OK is
		// disabled in that case.
		backupSet = BackupSetUtil.getCurrentSetAt(0);
		jNamePanel.setOpaque(false);
		jNamePanel.add(new JIxdariaLabel(ObcUiResources.resources.getMessage("NAME") + " :"), BorderLayout.WEST);
		jNamePanel.add(jNameTextField, BorderLayout.CENTER);
		jNamePanel.add(jScheduleCheckBox, BorderLayout.SOUTH);
		jScheduleCheckBox.setOpaque(false);
		getContentPanel().add(jNamePanel, BorderLayout.NORTH);
		getContentPanel().add(jScheduleEditor, BorderLayout.CENTER);
		getContentPanel().add(jFilterPanel, BorderLayout.SOUTH);
		minimumSize = new Dimension(480, 380);
		jNameTextField.setText(backupSet == null ? "" : backupSet.getName());
		jScheduleEditor.setProfile(backupSet);
		jFilterPanel.setBackupSet(backupSet);
		jScheduleCheckBox.setSelected(backupSet != null && backupSet.isScheduleEnabled());
		// The editor starts visible only when the set's schedule is enabled.
		jScheduleEditor.setVisible(jScheduleCheckBox.isSelected());
		jScheduleCheckBox.addItemListener(new ACBSettingStateListener(this));
		jOKButton.setEnabled(backupSet != null);
	}

	/**
	 * The schedule editor is shown only while the schedule is on.
	 */
	static void handleStateChange(JACBSettingDialog dialog, ItemEvent e)
	{
		dialog.jScheduleEditor.setVisible(e.getStateChange() == ItemEvent.SELECTED);
		// pack resizes the dialog to fit its content after the editor appears or disappears.
		dialog.pack();
	}

	static void handleModeChange(JACBSettingDialog dialog, ItemEvent e)
	{
		dialog.jScheduleEditor.reset();
	}

	protected void onOk()
	{
		String name = jNameTextField.getText().trim();
		// A name of only spaces counts as blank, since it is trimmed first.
		if ("".equals(name))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("NAME_CANNOT_BE_LEFT_BLANK"), 0).setVisible(true);
			return;
		}
		try
		{
			// With the box ticked, the editor writes the schedule into the set; unticked, only the
			// enabled flag is cleared, and the other schedule values are not touched.
			if (jScheduleCheckBox.isSelected())
				jScheduleEditor.save();
			else
				backupSet.setScheduleEnabled(false);
		}
		catch (Exception e)
		{
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			return;
		}
		// Reached only after the schedule step succeeded, so a failed save leaves the old name.
		backupSet.setName(name);
		super.onOk();
	}
}
