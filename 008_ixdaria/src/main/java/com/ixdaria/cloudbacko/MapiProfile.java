package com.ixdaria.cloudbacko;

/**
 * The MAPI profile that an Exchange mailbox backup logs on with.
 */
public class MapiProfile
{
	private final String profileName;

	public MapiProfile(String profileName)
	{
		this.profileName = profileName;
	}

	public String getProfileName()
	{
		return profileName;
	}
}
