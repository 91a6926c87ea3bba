/*
 * Reads a named custom job and its argument object from JSON and writes them back after the common
 * set, key and reload fields.
 */
package com.ixdaria.obx.core.bset.ws.entity.json;

import org.json.JSONObject;

/**
 * A job with its own name and arguments on a backup set.
 */
public class CustomJob extends AbstractJob
{
	protected String jobName = "";

	protected JSONObject arguments = new JSONObject();

	public CustomJob()
	{
	}

	public CustomJob(JSONObject o)
	{
		super(o);
		jobName = o.optString("JobName", "");
		// optJSONObject gives null when Arguments is absent or not an object; that case becomes an
		// empty object, so getArguments and toJson always have one.
		JSONObject a = o.optJSONObject("Arguments");
		arguments = a != null ? a : new JSONObject();
	}

	public String getJobName()
	{
		return jobName;
	}

	public JSONObject getArguments()
	{
		return arguments;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject o = super.toJson();
		o.put("JobName", jobName);
		o.put("Arguments", arguments);
		return o;
	}
}
