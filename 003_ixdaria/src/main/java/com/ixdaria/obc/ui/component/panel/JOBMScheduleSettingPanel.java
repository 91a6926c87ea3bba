package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdaria4StatesCheckBox;
import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.CustomSchedule;
import com.ixdaria.obc.DailySchedule;
import com.ixdaria.obc.MonthlySchedule;
import com.ixdaria.obc.RestoreMarker;
import com.ixdaria.obc.Schedule;
import com.ixdaria.obc.ValueEvent;
import com.ixdaria.obc.WeeklySchedule;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.editor.JACBScheduleEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The schedule page of the new backup set wizard: whether and when the set's scheduled backups
 * run; more schedules are added with the schedule dialog and removed from the list.
 */
public class JOBMScheduleSettingPanel extends JPanel implements RestoreMarker
{
	/**
	 * Off while the panel sets the run box itself.
	 */
	boolean listening = true;
	protected JIxdaria4StatesCheckBox jRunScheduleCheckBox = new JIxdaria4StatesCheckBox(ObcUiResources.resources.getMessage("RUN_SCHEDULED_BACKUP"));
	protected JIxdariaComboBox jScheduleComboBox = new JIxdariaComboBox();
	protected SchedulePolicyListener policyListener = new SchedulePolicyListener(this);
	protected ArrayList serverList;
	protected BackupSet backupSet = null;
	protected JACBScheduleEditor jScheduleEditor = new JACBScheduleEditor();

	public JOBMScheduleSettingPanel(ArrayList backupSetList)
	{
		super(new BorderLayout());
		setOpaque(false);
		this.serverList = backupSetList;
		add(jRunScheduleCheckBox, BorderLayout.NORTH);
		add(jScheduleEditor, BorderLayout.CENTER);
		JPanel list = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		list.setOpaque(false);
		list.add(jScheduleComboBox);
		list.add(new com.ixdaria.obc.ui.component.JTextIconButton(ObcUiResources.resources.getMessage("ADD"))
		{
			protected void onAction()
			{
				addSchedule();
			}
		});
		list.add(new com.ixdaria.obc.ui.component.JTextIconButton(ObcUiResources.resources.getMessage("REMOVE"))
		{
			protected void onAction()
			{
				Object item = jScheduleComboBox.getSelectedItem();
				if (item instanceof Schedule)
					policyListener.onItemRemoved(new ValueEvent(JOBMScheduleSettingPanel.this, item));
			}
		});
		add(list, BorderLayout.SOUTH);
		jScheduleEditor.hideRunScheduleBox();
		jRunScheduleCheckBox.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(java.awt.event.ItemEvent e)
			{
				jScheduleEditor.setRunSchedule(jRunScheduleCheckBox.isSelected());
			}
		});
		jRunScheduleCheckBox.addItemListener(new ScheduleEnableListener(this));
	}

	/**
	 * Asks for one more schedule with the schedule dialog.
	 */
	void addSchedule()
	{
		if (backupSet == null)
			return;
		Window owner = SwingUtilities.getWindowAncestor(this);
		Schedule schedule = com.ixdaria.obc.ui.window.JOBMScheduleDialog.requestSchedule(owner instanceof Frame ? (Frame) owner : null);
		if (schedule != null)
			policyListener.onItemAdded(new ValueEvent(this, schedule));
	}

	/**
	 * The list of the set that holds schedules of the given kind.
	 */
	ArrayList listOf(Schedule schedule)
	{
		if (schedule instanceof DailySchedule)
			return backupSet.getDailySchedules();
		if (schedule instanceof MonthlySchedule)
			return backupSet.getMonthlySchedules();
		if (schedule instanceof CustomSchedule)
			return backupSet.getCustomSchedules();
		return backupSet.getWeeklySchedules();
	}

	/**
	 * Adds the schedule to the set.
	 */
	public void applySchedule(Schedule schedule)
	{
		if (backupSet == null)
			return;
		ArrayList list = listOf(schedule);
		if (!list.contains(schedule))
			list.add(schedule);
		refreshSchedules();
		jScheduleComboBox.setSelectedItem(schedule);
	}

	/**
	 * Removes the schedule from the set.
	 */
	public void clearSchedule(Schedule schedule)
	{
		if (backupSet == null)
			return;
		listOf(schedule).remove(schedule);
		if (schedule instanceof WeeklySchedule)
			jScheduleEditor.setProfile(backupSet);
		refreshSchedules();
	}

	void refreshSchedules()
	{
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		if (backupSet != null)
		{
			ArrayList[] lists = { backupSet.getDailySchedules(), backupSet.getWeeklySchedules(), backupSet.getMonthlySchedules(), backupSet.getCustomSchedules() };
			for (int i = 0; i < lists.length; i++)
				for (int j = 0; lists[i] != null && j < lists[i].size(); j++)
					model.addElement(lists[i].get(j));
		}
		jScheduleComboBox.setModel(model);
	}

	static void showWarning(JOBMScheduleSettingPanel panel, String message)
	{
		Window owner = SwingUtilities.getWindowAncestor(panel);
		if (owner instanceof java.awt.Dialog)
			new com.ixdaria.obc.ui.window.JMessageDialog((java.awt.Dialog) owner, message, 0).setVisible(true);
		else
			new com.ixdaria.obc.ui.window.JMessageDialog(owner instanceof Frame ? (Frame) owner : null, message, 0).setVisible(true);
	}

	public void setProfile(BackupSet profile)
	{
		this.backupSet = profile;
		jScheduleEditor.setProfile(profile);
		listening = false;
		jRunScheduleCheckBox.setChecked(profile != null && profile.isScheduleEnabled());
		listening = true;
		refreshSchedules();
	}

	/**
	 * The ordinal of a monthly schedule ("First" ... "Last"), in the language shown.
	 */
	static String formatStartTime(String ordinal)
	{
		return (ordinal == null ? "" : ObcUiResources.resources.getMessage(ordinal.toUpperCase()));
	}

	/**
	 * The day type of a monthly schedule ("Day", "Weekday", "Weekend", "Sunday" ...), in the
	 * language shown.
	 */
	static String formatEndTime(String dayType)
	{
		return (dayType == null ? "" : ObcUiResources.resources.getMessage(dayType.toUpperCase()));
	}

	/**
	 * Stores the schedule shown in the set; a schedule without any day is refused.
	 */
	public void applySchedule()
	{
		jScheduleEditor.save();
	}
}
