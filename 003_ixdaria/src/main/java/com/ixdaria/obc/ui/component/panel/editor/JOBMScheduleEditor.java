/*
 * Shows a weekly backup schedule: a row of day check boxes, a start time picked on a 12-hour clock
 * with AM/PM, and a choice to stop when the backup completes or after 1 to 24 hours. Day and
 * stop-choice listeners report through notifyChanged, and choosing stop-after enables the hours
 * box. The getters and setters translate between combo box indexes and 24-hour hours, minutes and
 * stop hours, with the stop hours also exposed as the start time's second. setProfile stores the
 * set and re-applies the enabled state from its read-only flag. save and applySchedule are hooks
 * for subclasses to write the schedule back.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.FunctionAreaAccess;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Editor of a backup schedule: the days of the week, the start time (hour, minute, AM/PM), and when
 * the backup stops (on completion, or after a number of hours). Subclasses load and save the
 * schedule of the profile set with setProfile.
 */
public class JOBMScheduleEditor extends JEditor
{
	/**
	 * Null until setProfile is called; with no profile, editing is allowed.
	 */
	protected BackupSet profile = null;

	/**
	 * Off while the editor fills its own controls.
	 */
	boolean listenersActive = false;

	Color separatorColor = ColorUtil.parseColor("CECECE");

	protected JPanel jWeeklyTypePanel = new JPanel(new BorderLayout(0, 4));
	protected JIxdariaLabel jWeeklyMsgLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("BACKUP_ON_DAYS"));
	/**
	 * Seven cells, one per day from Sunday to Saturday, in the order the constructor adds them.
	 */
	protected JPanel jDaysPanel = new JPanel(new GridLayout(1, 7));
	protected JCheckBox jSunCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("SUN"));
	protected JCheckBox jMonCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("MON"));
	protected JCheckBox jTueCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("TUE"));
	protected JCheckBox jWedCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("WED"));
	protected JCheckBox jThuCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("THU"));
	protected JCheckBox jFriCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("FRI"));
	protected JCheckBox jSatCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("SAT"));

	protected JPanel jTimeOptionsPanel = new JPanel();
	protected JPanel jPeriodicalTimePanel = new JPanel();
	protected JIxdariaTextField jCustomYearTextField = new JIxdariaTextField();

	protected JPanel jTimePanel = new JPanel(new GridLayout(3, 1, 0, 2));
	protected JIxdariaLabel jStartTimeLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("START_BACKUP_AT") + " :");
	/**
	 * Items run from 01 to 12, so an item's index is its hour minus 1; the minute items 00 to 59
	 * match their own index.
	 */
	protected JIxdariaComboBox jStartHourComboBox = new JIxdariaComboBox(numbers(1, 12));
	protected JIxdariaLabel jStartTimeColonLabel = new JIxdariaLabel(":");
	protected JIxdariaComboBox jStartMinuteComboBox = new JIxdariaComboBox(numbers(0, 59));
	protected JIxdariaComboBox jStartAMPMComboBox = new JIxdariaComboBox(new String[] { "AM", "PM" });
	protected JIxdariaLabel jStopTimeLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("STOP") + " :");
	protected JRadioButton jStopOnCompleteRadioButton = new JRadioButton();
	protected JIxdariaLabel jStopOnCompleteLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("UNTIL_FULL_BACKUP_COMPLETED"));
	protected JRadioButton jStopAfterRadioButton = new JRadioButton();
	protected JIxdariaLabel jStopAfterLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("AFTER"));
	/**
	 * Items run from 01 to 24, so the index plus 1 gives the hours.
	 */
	protected JIxdariaComboBox jStopAfterComboBox = new JIxdariaComboBox(numbers(1, 24));
	protected JIxdariaLabel jStopAfterHourLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("HOURS"));

	public JOBMScheduleEditor()
	{
		super();
		setLayout(new BorderLayout(0, 4));
		JCheckBox[] days = { jSunCheckBox, jMonCheckBox, jTueCheckBox, jWedCheckBox, jThuCheckBox, jFriCheckBox, jSatCheckBox };
		// One listener is shared by all seven day boxes.
		ScheduleWeekListener weekListener = new ScheduleWeekListener(this);
		jDaysPanel.setOpaque(false);
		for (int i = 0; i < days.length; i++)
		{
			days[i].setOpaque(false);
			days[i].addItemListener(weekListener);
			jDaysPanel.add(days[i]);
		}
		jWeeklyTypePanel.setOpaque(false);
		jWeeklyTypePanel.add(jWeeklyMsgLabel, BorderLayout.NORTH);
		jWeeklyTypePanel.add(jDaysPanel, BorderLayout.CENTER);

		ButtonGroup stopGroup = new ButtonGroup();
		stopGroup.add(jStopOnCompleteRadioButton);
		stopGroup.add(jStopAfterRadioButton);
		// Stopping on completion is the default, so the hours box starts disabled.
		jStopOnCompleteRadioButton.setSelected(true);
		jStopOnCompleteRadioButton.setOpaque(false);
		jStopAfterRadioButton.setOpaque(false);
		// Only the stop-after button is watched; the two buttons are grouped, so picking either
		// one changes its selected state.
		ScheduleEnableListener stopListener = new ScheduleEnableListener(this);
		jStopAfterRadioButton.addItemListener(stopListener);
		jCustomYearTextField.addKeyListener(new YearKeyFilter(this));

		JPanel start = row();
		start.add(jStartTimeLabel);
		start.add(jStartHourComboBox);
		start.add(jStartTimeColonLabel);
		start.add(jStartMinuteComboBox);
		start.add(jStartAMPMComboBox);
		JPanel stopComplete = row();
		stopComplete.add(jStopTimeLabel);
		stopComplete.add(jStopOnCompleteRadioButton);
		stopComplete.add(jStopOnCompleteLabel);
		JPanel stopAfter = row();
		stopAfter.add(jStopAfterRadioButton);
		stopAfter.add(jStopAfterLabel);
		stopAfter.add(jStopAfterComboBox);
		stopAfter.add(jStopAfterHourLabel);
		jTimePanel.setOpaque(false);
		jTimePanel.setBorder(new ScheduleSeparatorBorder(this));
		jTimePanel.add(start);
		jTimePanel.add(stopComplete);
		jTimePanel.add(stopAfter);

		add(jWeeklyTypePanel, BorderLayout.NORTH);
		add(jTimePanel, BorderLayout.CENTER);
		// Set only after the controls are built. The call that follows disables the hours box to
		// match the default stop choice.
		listenersActive = true;
		updateEnabledState(false);
	}

	private static JPanel row()
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		p.setOpaque(false);
		return p;
	}

	private static String[] numbers(int from, int to)
	{
		String[] s = new String[to - from + 1];
		// Pads one digit with a leading zero: numbers(0, 2) gives 00, 01, 02.
		for (int i = from; i <= to; i++)
			s[i - from] = (i < 10 ? "0" : "") + i;
		return s;
	}

	public void setProfile(BackupSet profile)
	{
		this.profile = profile;
		// Re-applies the enabled state for the new profile's rights.
		refreshState();
	}

	public BackupSet getProfile()
	{
		return profile;
	}

	/**
	 * Stores the schedule shown in the profile; subclasses save their own controls.
	 */
	public void save()
	{
	}

	public void applySchedule()
	{
		save();
	}

	/**
	 * Enables the controls as the rights allow.
	 */
	protected void refreshState()
	{
		boolean allowed = isEditAllowed();
		FunctionAreaAccess.applyEnabledState(this, allowed);
		// After the general pass, the hours box and its label stay disabled unless editing is
		// allowed and stop-after is chosen.
		jStopAfterComboBox.setEnabled(allowed && jStopAfterRadioButton.isSelected());
		jStopAfterHourLabel.setEnabled(allowed && jStopAfterRadioButton.isSelected());
	}

	protected boolean isEditAllowed()
	{
		return profile == null || !profile.isReadOnly();
	}

	/**
	 * The hours box is used only when the backup stops after a number of hours.
	 */
	void updateEnabledState(boolean stopAfter)
	{
		jStopAfterComboBox.setEnabled(stopAfter);
		jStopAfterHourLabel.setEnabled(stopAfter);
		notifyChanged();
	}

	void updateMonthSelection()
	{
		notifyChanged();
	}

	void updateWeekSelection()
	{
		notifyChanged();
	}

	/**
	 * Hour of the start time, 0 to 23.
	 */
	public int getStartHour()
	{
		// Example: item 12 (index 11) with PM gives 12 % 12 + 12 = 12, noon; with AM it gives 0,
		// midnight; item 01 with PM gives 13.
		int hour = jStartHourComboBox.getSelectedIndex() + 1;
		boolean pm = jStartAMPMComboBox.getSelectedIndex() == 1;
		return (hour % 12) + (pm ? 12 : 0);
	}

	public void setStartHour(int hour)
	{
		listenersActive = false;
		// The reverse of getStartHour: hour 0 selects item 12 with AM, 13 selects item 01 with PM,
		// and 12 selects item 12 with PM.
		int h12 = hour % 12;
		jStartHourComboBox.setSelectedIndex((h12 == 0 ? 12 : h12) - 1);
		jStartAMPMComboBox.setSelectedIndex(hour >= 12 ? 1 : 0);
		listenersActive = true;
	}

	public int getStartMinute()
	{
		// An index of -1, with no item selected, reads as minute 0.
		return Math.max(0, jStartMinuteComboBox.getSelectedIndex());
	}

	public void setStartMinute(int minute)
	{
		// Clamped to 0..59, the index range of the minute items; 75 selects 59.
		jStartMinuteComboBox.setSelectedIndex(Math.max(0, Math.min(59, minute)));
	}

	/**
	 * The start time's second holds the hours after which the backup stops (the schedule's
	 * duration), -1 when it runs until complete.
	 */
	public int getStartSecond()
	{
		return getStopAfterHours();
	}

	public void setStartSecond(int second)
	{
		setStopAfterHours(second);
	}

	/**
	 * Hours after which the backup stops, or -1 when it runs until complete.
	 */
	public int getStopAfterHours()
	{
		// Example: index 2 (item 03) with stop-after chosen gives 3.
		return (jStopAfterRadioButton.isSelected() ? jStopAfterComboBox.getSelectedIndex() + 1 : -1);
	}

	public void setStopAfterHours(int hours)
	{
		// Zero or a negative value, including the -1 from getStopAfterHours, chooses stop on
		// completion and leaves the hours box as it was. More than 24 is capped, so 30 selects
		// item 24.
		if (hours > 0)
		{
			jStopAfterRadioButton.setSelected(true);
			jStopAfterComboBox.setSelectedIndex(Math.min(24, hours) - 1);
		}
		else
		{
			jStopOnCompleteRadioButton.setSelected(true);
		}
	}
}
