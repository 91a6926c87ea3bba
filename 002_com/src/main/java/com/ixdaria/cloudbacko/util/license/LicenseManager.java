package com.ixdaria.cloudbacko.util.license;

import com.ixdaria.cloudbacko.core.profile.UserProfile;

/**
 * Checks the licence of a user profile: a trial account may run jobs until its trial ends.
 */
public class LicenseManager
{
	private final UserProfile profile;

	public LicenseManager(UserProfile profile)
	{
		this.profile = profile;
	}

	public void check() throws LicenseException
	{
		if (profile.isTrial() && profile.getTrialExpiryDate() <= 0)
		{
			throw new LicenseException("Trial of user '" + profile.getName() + "' has expired");
		}
	}
}
