package com.ixdaria.obx.cxp.cloud;

import org.json.JSONObject;

/**
 * A destination that is a folder of this computer (local disk or a mounted share).
 */
public class LocalDestination extends AbstractDestination
{
	private String topDir = "";

	@Override
	public String getType()
	{
		return "LOCAL";
	}

	@Override
	public String getTopDir()
	{
		return topDir;
	}

	public void setTopDir(String topDir)
	{
		this.topDir = topDir;
	}

	@Override
	public JSONObject toJSON()
	{
		JSONObject o = super.toJSON();
		o.put("topDir", topDir);
		return o;
	}

	@Override
	protected void fromJSON(JSONObject o)
	{
		super.fromJSON(o);
		topDir = o.optString("topDir", "");
	}
}
