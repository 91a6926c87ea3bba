package com.ixdaria.obc.core.bset.ws;

import org.json.JSONObject;

/**
 * The server's reply that the job channel of a backup user is accepted.
 */
public class AuthHandshake
{
	private final String userName;

	private final String serverVersion;

	public AuthHandshake(JSONObject o)
	{
		userName = o.optString("UserName", "");
		serverVersion = o.optString("ServerVersion", "");
	}

	public String getUserName()
	{
		return userName;
	}

	public String getServerVersion()
	{
		return serverVersion;
	}
}
