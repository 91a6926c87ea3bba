package com.ixdaria.obc.core.bset.ws;

import org.json.JSONObject;

import java.util.Map;

/**
 * The reply to the server's request for backup set keys: backup set ID to plain-text key.
 */
public class AuthGetEncKeyResp
{
	private final Map<String, String> keys;

	private final String now;

	public AuthGetEncKeyResp(Map<String, String> keys, String now)
	{
		this.keys = keys;
		this.now = now;
	}

	public Map<String, String> getKeys()
	{
		return keys;
	}

	public String toJsonString()
	{
		JSONObject o = new JSONObject();
		o.put("Action", "GetEncKeyResp");
		o.put("Keys", new JSONObject(keys));
		o.put("Now", now);
		return o.toString();
	}
}
