package com.ixdaria.afc.cloud.obs;

/**
 * The session of a user with the backup server. The key is null until createSession returns one.
 */
public class ObsSession
{
	public String sessionKey;

	public ObsSession()
	{
	}

	public ObsSession(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}
}
