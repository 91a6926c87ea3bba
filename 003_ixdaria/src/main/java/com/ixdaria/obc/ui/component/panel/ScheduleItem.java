/*
 * Wraps one Schedule for display in the owner schedule panel's list. toString joins the schedule's
 * own text with a description chosen by the owner backup set's product. Each product-specific
 * describer turns the schedule type into a localized backup-type label, appends the SEMICOLON
 * message and then the frequency text from describeSchedule. Products matched by none of the exact
 * strings get only the frequency text. The owner's backupSet is read at each call, so the text
 * follows later changes to it.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.obc.CustomSchedule;
import com.ixdaria.obc.DailySchedule;
import com.ixdaria.obc.MonthlySchedule;
import com.ixdaria.obc.Schedule;
import com.ixdaria.obc.WeeklySchedule;
import com.ixdaria.obc.ui.ObcUiResources;

import java.util.ArrayList;

/** This class is the container class for Schedule */
class ScheduleItem
{
	/**
	 * Supplies backupSet, whose product and version steer the wording.
	 */
	private final JOBMScheduleSettingPanel settingPanel;  // reference of the owner setting panel
	protected Schedule schedule;  // reference of the target shcedule

	/** the only constructor
	 *  @pram settingPanel reference of the owner setting panel
	 *  @pram schedule reference of the schedule */
	public ScheduleItem(JOBMScheduleSettingPanel settingPanel, Schedule schedule)
	{
		this.settingPanel = settingPanel;
		this.schedule = null;

		this.schedule = schedule;
	} // ScheduleItem()

	/** return the target schedule */
	public Schedule getSchedule()
	{
		return this.schedule;
	} // getSchedule()

	/** return the schedule part to string */
	protected String describeSchedule()
	{
		String describe = "";

		// Any Schedule other than the four classes checked here yields an empty string.
		if (this.schedule instanceof DailySchedule)
		{
			describe = ObcUiResources.resources.getMessage("DAILY");
		} // if
		else if (this.schedule instanceof WeeklySchedule)
		{
			WeeklySchedule weeklySchedule = (WeeklySchedule)this.schedule;

			// Sized for seven days; entries follow the checks below, so the text always lists days
			// in order from Sunday to Saturday.
			ArrayList<String> activeDays = new ArrayList<String>(7);

			if (weeklySchedule.isDayEnabled(0))
				activeDays.add(ObcUiResources.resources.getMessage("SUNDAY"));
			if (weeklySchedule.isDayEnabled(1))
				activeDays.add(ObcUiResources.resources.getMessage("MONDAY"));
			if (weeklySchedule.isDayEnabled(2))
				activeDays.add(ObcUiResources.resources.getMessage("TUESDAY"));
			if (weeklySchedule.isDayEnabled(3))
				activeDays.add(ObcUiResources.resources.getMessage("WEDNESDAY"));
			if (weeklySchedule.isDayEnabled(4))
				activeDays.add(ObcUiResources.resources.getMessage("THURSDAY"));
			if (weeklySchedule.isDayEnabled(5))
				activeDays.add(ObcUiResources.resources.getMessage("FRIDAY"));
			if (weeklySchedule.isDayEnabled(6))
				activeDays.add(ObcUiResources.resources.getMessage("SATURDAY"));


			// Joins the first day, COMMA-separated middle days, then AND_SIGN before the last. For
			// example, Monday, Wednesday and Friday become " - " + MONDAY + COMMA + WEDNESDAY +
			// AND_SIGN + FRIDAY. One day gives just " - " and its name, and no days leaves
			// describe empty.
			int size = activeDays.size();
			if (size > 0)
				describe += " - " + activeDays.get(0);
			if (size > 1)
			{
				// The loop runs zero times for two days, so Monday and Tuesday give only the first
				// name, AND_SIGN and the last.
				for (int i = 1; i < size - 1; i++)
					describe += ObcUiResources.resources.getMessage("COMMA") + activeDays.get(i);

				describe += ObcUiResources.resources.getMessage("AND_SIGN") + activeDays.get(size - 1);
			} // end if

			// The WEEKLY label goes in front, so with no enabled day the result is that label
			// alone.
			describe = ObcUiResources.resources.getMessage("WEEKLY") + describe;
		} // else if
		else if (this.schedule instanceof MonthlySchedule)
		{
			MonthlySchedule monthlySchedule = (MonthlySchedule)this.schedule;

			String time = "";
			// A positive sequence gives the day-number wording; zero or less falls back to the
			// formatted start and end times.
			if(monthlySchedule.getSequence() > 0)
				time = ObcUiResources.resources.getMessage("DAY_V0", Integer.toString(monthlySchedule.getSequence()));
			else
				time = ObcUiResources.resources.getMessage("THE_V0_V1", JOBMScheduleSettingPanel.formatStartTime(monthlySchedule.getStartTime()),
						JOBMScheduleSettingPanel.formatEndTime(monthlySchedule.getEndTime()));

			describe = ObcUiResources.resources.getMessage("MONTHLY") + " - " + time;
		} // end else if
		else if (this.schedule instanceof CustomSchedule)
		{
			CustomSchedule customSchedule = (CustomSchedule)this.schedule;

			// Shows the custom schedule's path as given.
			describe = ObcUiResources.resources.getMessage("CUSTOM") + " - " + customSchedule.getPath();
		} // end else if

		return describe;
	} // describeSchedule()

	/** return Lotus Domino backup description part to string */
	protected String describeLotusDominoBackup()
	{
		// Types other than DATABASE and LOG keep their raw type string as the label.
		String describe = this.schedule.getType();

		if ("DATABASE".equals(describe))
			describe = ObcUiResources.resources.getMessage("BTYPE_LOTUS_DOMINO_DB");
		else if ("LOG".equals(describe))
			describe = ObcUiResources.resources.getMessage("BTYPE_LOTUS_DOMINO_LOG");

		// The separator is appended even when the type string was left unmapped.
		describe += ObcUiResources.resources.getMessage("SEMICOLON");

		describe += describeSchedule();

		return describe;
	} // describeLotusDominoBackup()

	/** return Lotus Notes backup description part to string */
	protected String describeLotusNotesBackup()
	{
		String describe = schedule.getType();

		// Only DATABASE is mapped here; LOG or any other type stays as the raw string.
		if ("DATABASE".equals(describe))
			describe = ObcUiResources.resources.getMessage("BTYPE_LOTUS_NOTES_DB");

		describe += ObcUiResources.resources.getMessage("SEMICOLON");

		describe += describeSchedule();

		return describe;
	} // describeLotusNotesBackup()

	/** return Exchange backup description part to string */
	protected String describeExchangeBackup()
	{
		String describe = schedule.getType();

		// For VSS-type versions, every type outside LOG, DIFFERENTIAL and COPY is shown as a full
		// backup; the other branch maps only DATABASE and LOG and leaves the rest raw.
		if(MSExchangeBackupManager.isExchangeVSSType(settingPanel.backupSet.getVersion()))
		{
			if("LOG".equals(describe))
				describe = ObcUiResources.resources.getMessage("BTYPE_MSEX_VSS_INCREMENTAL");
			else if("DIFFERENTIAL".equals(describe))
				describe = ObcUiResources.resources.getMessage("BTYPE_MSEX_VSS_DIFFERENTIAL");
			else if("COPY".equals(describe))
				describe = ObcUiResources.resources.getMessage("BTYPE_MSEX_VSS_COPY");
			else
				describe = ObcUiResources.resources.getMessage("BTYPE_MSEX_VSS_FULL");
		}
		else
		{
			if ("DATABASE".equals(describe))
				describe = ObcUiResources.resources.getMessage("BTYPE_MSEX_FULL");
			else if ("LOG".equals(describe))
				describe = ObcUiResources.resources.getMessage("BTYPE_MSEX_INCREMENTAL");
		}

		describe += ObcUiResources.resources.getMessage("SEMICOLON");

		describe += describeSchedule();

		return describe;
	} // describeExchangeBackup()

	/** return MS SQL backup description part to string */
	protected String describeMsSqlBackup()
	{
		String describe = schedule.getType();

		// DATABASE, DIFFERENTIAL and LOG are mapped; anything else is shown unchanged.
		if ("DATABASE".equals(describe))
			describe = ObcUiResources.resources.getMessage("BTYPE_MSSQL_FULL");
		else if ("DIFFERENTIAL".equals(describe))
			describe = ObcUiResources.resources.getMessage("BTYPE_MSSQL_DIFF");
		else if ("LOG".equals(describe))
			describe = ObcUiResources.resources.getMessage("BTYPE_MSSQL_LOG");

		describe += ObcUiResources.resources.getMessage("SEMICOLON");

		describe += describeSchedule();

		return describe;
	} // describeMsSqlBackup()

	/** return Oracle backup description part to string */
	protected String describeOracleBackup()
	{
		String describe = schedule.getType();

		if ("DATABASE".equals(describe))
			describe = ObcUiResources.resources.getMessage("BTYPE_ORACLE_DB");
		else if ("LOG".equals(describe))
			describe = ObcUiResources.resources.getMessage("BTYPE_ORACLE_LOG");

		describe += ObcUiResources.resources.getMessage("SEMICOLON");

		describe += describeSchedule();

		return describe;
	} // describeOracleBackup()

	/** return the whole backup part to string */
	protected String describeBackup()
	{
		// Product names are compared exactly and case-sensitively; a null product falls through to
		// describeSchedule.
		String product = settingPanel.backupSet.getProduct();

		if ("Lotus Domino".equals(product))
			return describeLotusDominoBackup();
		else if ("Lotus Notes".equals(product))
			return describeLotusNotesBackup();
		else if ("Microsoft Exchange Server".equals(product))
			return describeExchangeBackup();
		else if ("Microsoft SQL Server".equals(product))
			return describeMsSqlBackup();
		else if ("Oracle Database Server".equals(product))
			return describeOracleBackup();
		else
			return describeSchedule();
	} // describeBackup()

	/** convert to a string for display */
	public String toString()
	{
		// Uses the same V0_TYPE_V1 message as RetentionItem, with the schedule's own string first
		// and the backup description second.
		return ObcUiResources.resources.getMessage("V0_TYPE_V1", schedule.toString(), describeBackup());
	} // toString()
} // ScheduleItem
