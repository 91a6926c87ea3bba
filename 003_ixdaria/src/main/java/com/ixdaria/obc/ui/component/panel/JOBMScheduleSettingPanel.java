package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.editor.JACBScheduleEditor;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The schedule page of the new backup set wizard: when the set's scheduled backups run.
 */
public class JOBMScheduleSettingPanel extends JPanel
{
	protected ArrayList serverList;
	protected BackupSet backupSet = null;
	protected JACBScheduleEditor jScheduleEditor = new JACBScheduleEditor();

	public JOBMScheduleSettingPanel(ArrayList backupSetList)
	{
		super(new BorderLayout());
		setOpaque(false);
		this.serverList = backupSetList;
		add(jScheduleEditor, BorderLayout.CENTER);
	}

	public void setProfile(BackupSet profile)
	{
		this.backupSet = profile;
		jScheduleEditor.setProfile(profile);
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
