package com.ixdaria.obx.core;

import com.ixdaria.cloudbacko.core.profile.UserProfile;

import java.util.Locale;

/**
 * The application that the report tasks run for: its user profile and its language.
 */
public class App
{
	private final UserProfile profile;

	private final Locale locale;

	public App(UserProfile profile, Locale locale)
	{
		this.profile = profile;
		this.locale = locale;
	}

	public UserProfile getProfile()
	{
		return profile;
	}

	public Locale getLocale()
	{
		return locale;
	}
}
