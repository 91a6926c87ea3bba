package com.ixdaria.obx.core.profile;

/**
 * The owner (computer and user) whose backed-up entries a listing is limited to.
 */
public class OwnerInfo
{
	private final String hostName;

	private final String userName;

	public OwnerInfo(String hostName, String userName)
	{
		this.hostName = hostName;
		this.userName = userName;
	}

	public String getHostName()
	{
		return hostName;
	}

	public String getUserName()
	{
		return userName;
	}
}
