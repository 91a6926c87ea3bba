/*
 * Message attribute carrying a name, a detail and a target. load reads them from sName, sDetail
 * and sTarget after the base fields, and toJson writes them back under the same keys.
 */
package com.ixdaria.afc.vmware.attrib;

import org.json.JSONObject;

/**
 * JSON attribute object for the IConfigCallbacks.EntityMessage type.
 */
public class ConfigEntityMessage extends MessageAttrib implements KeyedMessage
{
	private String name;

	private String detail;

	private String target;

	public ConfigEntityMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		return "IConfigCallbacks.EntityMessage";
	}

	public String getName()
	{
		return name;
	}

	public String getDetail()
	{
		return detail;
	}

	public String getTarget()
	{
		return target;
	}

	@Override
	protected void load(JSONObject json)
	{
		super.load(json);
		// The null default of optString leaves an absent key as null, not empty text.
		this.name = json.optString("sName", null);
		this.detail = json.optString("sDetail", null);
		this.target = json.optString("sTarget", null);
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		// org.json removes a key that is put with a null value, so unset fields do not appear in
		// the output.
		json.put("sName", name);
		json.put("sDetail", detail);
		json.put("sTarget", target);
		return json;
	}
}
