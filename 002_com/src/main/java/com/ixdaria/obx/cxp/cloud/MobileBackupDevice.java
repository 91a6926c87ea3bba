package com.ixdaria.obx.cxp.cloud;

import org.json.JSONObject;

/**
 * A mobile device that backs up to a user's account: the user ID it signed in with, its push
 * token and its name.
 */
public class MobileBackupDevice
{
	private final String userID;

	private final String token;

	private final String name;

	public MobileBackupDevice(String userID, String token, String name)
	{
		this.userID = userID;
		this.token = token;
		this.name = name;
	}

	public String getUserID()
	{
		return userID;
	}

	public String getToken()
	{
		return token;
	}

	public String getName()
	{
		return name;
	}

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put("userId", userID);
		o.put("token", token);
		o.put("name", name);
		return o;
	}

	@Override
	public String toString()
	{
		return "MobileBackupDevice[" + name + ", user=" + userID + "]";
	}
}
