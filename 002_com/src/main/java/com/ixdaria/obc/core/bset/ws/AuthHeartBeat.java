package com.ixdaria.obc.core.bset.ws;

import org.json.JSONObject;

/**
 * The server's periodic sign that the job channel is alive.
 */
public class AuthHeartBeat
{
	private final long serverTime;

	public AuthHeartBeat(JSONObject o)
	{
		serverTime = o.optLong("ServerTime", 0);
	}

	public long getServerTime()
	{
		return serverTime;
	}
}
