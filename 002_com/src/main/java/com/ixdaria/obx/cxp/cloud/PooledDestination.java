/*
 * A POOLED destination holding member destinations in order, written as a "members" array in its
 * JSON and rebuilt from it.
 */
package com.ixdaria.obx.cxp.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A destination made of several member destinations that share the data.
 */
public class PooledDestination extends AbstractDestination
{
	private final List<AbstractDestination> destinations = new ArrayList<AbstractDestination>();

	public List<AbstractDestination> getDestinationList()
	{
		return destinations;
	}

	@Override
	public String getType()
	{
		return "POOLED";
	}

	@Override
	public String getTopDir()
	{
		// The first member's top folder stands for the pool; an empty pool gives an empty string.
		return destinations.isEmpty() ? "" : destinations.get(0).getTopDir();
	}

	@Override
	public JSONObject toJSON()
	{
		JSONObject o = super.toJSON();
		JSONArray a = new JSONArray();
		for (AbstractDestination d : destinations)
		{
			a.put(d.toJSON());
		}
		o.put("members", a);
		return o;
	}

	@Override
	protected void fromJSON(JSONObject o)
	{
		super.fromJSON(o);
		// Cleared first so reading JSON again replaces the members instead of adding to them.
		destinations.clear();
		JSONArray a = o.optJSONArray("members");
		for (int i = 0; a != null && i < a.length(); i++)
		{
			destinations.add(AbstractDestination.create(a.getJSONObject(i)));
		}
	}
}
