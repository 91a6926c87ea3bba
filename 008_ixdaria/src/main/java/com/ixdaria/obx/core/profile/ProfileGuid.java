package com.ixdaria.obx.core.profile;

/** The unique id of a user profile on this machine. */
public class ProfileGuid
{
	private final String id;

	public ProfileGuid(String id)
	{
		this.id = id;
	}

	public String getID()
	{
		return id;
	}
}
