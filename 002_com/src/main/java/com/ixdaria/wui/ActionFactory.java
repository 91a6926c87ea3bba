package com.ixdaria.wui;

import org.json.JSONObject;

/**
 * The web UI's actions by name, and the job runner that the last started job runs in.
 */
public class ActionFactory
{
	public static volatile JobRunner jobRunner = null;

	public static BaseAction createAction(String name)
	{
		if ("startJob".equals(name))
		{
			return new StartJobAction();
		}
		throw new IllegalArgumentException("Unknown action '" + name + "'");
	}

	/**
	 * The reply of an action that failed: code 1 and the message.
	 */
	public static JSONObject errorResult(Throwable t)
	{
		JSONObject res = new JSONObject();
		res.put("code", "1");
		res.put("message", String.valueOf(t.getMessage() != null ? t.getMessage() : t.toString()));
		return res;
	}
}
