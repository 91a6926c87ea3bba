package com.ixdaria.obx.cxp.cloud;

import org.json.JSONObject;

/**
 * A backup destination of a backup set.
 */
public abstract class AbstractDestination implements com.ixdaria.obx.core.restore.file.RestoreDestination
{
	protected String id = "";

	protected String name = "";

	protected boolean systemDestination = false;

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The destination type, one of the names of {@link com.ixdaria.afc.cloud.IConstant.Cloud}.
	 */
	public abstract String getType();

	/**
	 * The top folder of the destination's data.
	 */
	public abstract String getTopDir();

	/**
	 * A destination that the backup server provides (rather than one the user defined).
	 */
	public boolean isSystemDestination()
	{
		return systemDestination;
	}

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("name", name);
		o.put("type", getType());
		o.put("system", systemDestination);
		return o;
	}

	protected void fromJSON(JSONObject o)
	{
		id = o.optString("id", "");
		name = o.optString("name", "");
		systemDestination = o.optBoolean("system", false);
	}

	/**
	 * Creates a destination from its JSON form; the type names the class.
	 */
	public static AbstractDestination create(JSONObject o)
	{
		String type = o.optString("type", "LOCAL");
		AbstractDestination d = "POOLED".equals(type) ? new PooledDestination() : "OBS".equals(type) ? new ServerDestination()
			: "OFFICE365_EXCHANGE_ONLINE".equals(type) ? new Office365ExchangeOnlineDestination() : new LocalDestination();
		d.fromJSON(o);
		return d;
	}
}
