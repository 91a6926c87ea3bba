/*
 * Keeps an account's mobile devices in a list and writes or reads them as JSON objects under
 * "devices".
 */
package com.ixdaria.obx.cxp.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mobile devices that back up to a user's account.
 */
public class MobileBackupSettings
{
	private final List<MobileBackupDevice> deviceList = new ArrayList<MobileBackupDevice>();

	public List<MobileBackupDevice> getDeviceList()
	{
		return deviceList;
	}

	public JSONObject toJSON()
	{
		JSONArray a = new JSONArray();
		for (MobileBackupDevice d : deviceList)
		{
			a.put(d.toJSON());
		}
		return new JSONObject().put("devices", a);
	}

	public static MobileBackupSettings fromJSON(JSONObject o)
	{
		if (o == null)
		{
			// Null input gives null, not empty settings.
			return null;
		}
		MobileBackupSettings s = new MobileBackupSettings();
		JSONArray a = o.optJSONArray("devices");
		// A missing "devices" array gives no devices and a missing device field reads as an empty
		// string, but an entry that is not an object makes getJSONObject throw.
		for (int i = 0; a != null && i < a.length(); i++)
		{
			JSONObject d = a.getJSONObject(i);
			s.deviceList.add(new MobileBackupDevice(d.optString("userId", ""), d.optString("token", ""), d.optString("name", "")));
		}
		return s;
	}
}
