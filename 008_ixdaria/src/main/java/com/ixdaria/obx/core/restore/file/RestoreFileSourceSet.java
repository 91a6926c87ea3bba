package com.ixdaria.obx.core.restore.file;

import com.ixdaria.obx.cxp.cloud.AbstractDestination;

import java.util.Locale;

/**
 * A running file restore as its readers see it: the job, the destination to read from (null: any
 * of the set's destinations), the user's locale, and who answers the questions the restore asks.
 */
public class RestoreFileSourceSet
{
	/** Answers a question of the restore (true: go on). */
	public interface ConfirmHandler
	{
		boolean confirm(String key, int type, String[] messages);
	}

	/** The user's settings that restore messages follow. */
	public static class UserSettings
	{
		private final Locale locale;

		public UserSettings(Locale locale)
		{
			this.locale = locale;
		}

		public Locale getLocale()
		{
			return locale;
		}
	}

	public final RestoreJob restoreJob;
	public final AbstractDestination destination;
	private final UserSettings userSettings;
	private final ConfirmHandler confirmHandler;

	public RestoreFileSourceSet(RestoreJob restoreJob, AbstractDestination destination, Locale locale, ConfirmHandler confirmHandler)
	{
		this.restoreJob = restoreJob;
		this.destination = destination;
		this.userSettings = new UserSettings(locale);
		this.confirmHandler = confirmHandler;
	}

	public UserSettings getUserSettings()
	{
		return userSettings;
	}

	/** Asks the user; with no one to ask, the answer is no. */
	public boolean requestConfirmation(String key, int type, String[] messages)
	{
		return confirmHandler != null && confirmHandler.confirm(key, type, messages);
	}
}
