package com.ixdaria.obx.core.bset.ws.entity.json;

import org.json.JSONObject;

/**
 * A job the backup server asks for over the job channel, as JSON: the backup set, its encryption
 * key (when the server keeps it) and whether the profile is reloaded first.
 */
public abstract class AbstractJob
{
	protected String bSetID = null;

	protected String bSetKey = null;

	protected boolean reloadProfile = false;

	protected AbstractJob()
	{
	}

	protected AbstractJob(JSONObject o)
	{
		bSetID = o.has("BSetID") ? o.getString("BSetID") : null;
		bSetKey = o.has("BSetKey") && !o.isNull("BSetKey") ? o.getString("BSetKey") : null;
		reloadProfile = o.optBoolean("ReloadProfile", false);
	}

	public String getBSetID()
	{
		return bSetID;
	}

	public void setBSetID(String bSetID)
	{
		this.bSetID = bSetID;
	}

	public String getBSetKey()
	{
		return bSetKey;
	}

	public boolean isReloadProfile()
	{
		return reloadProfile;
	}

	public JSONObject toJson()
	{
		JSONObject o = new JSONObject();
		o.put("BSetID", bSetID);
		if (bSetKey != null)
			o.put("BSetKey", bSetKey);
		o.put("ReloadProfile", reloadProfile);
		return o;
	}

	public String toJsonString()
	{
		return toJson().toString();
	}

	@Override
	public String toString()
	{
		JSONObject o = toJson();
		if (o.has("BSetKey"))
			o.put("BSetKey", "***");
		return o.toString();
	}
}
