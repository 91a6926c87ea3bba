/*
 * Message attribute for debug lines, whose text is read from and written to the JSON key sText on
 * top of the base fields.
 */
package com.ixdaria.afc.vmware.attrib;

import org.json.JSONObject;

/**
 * JSON attribute object for the RestoreVSphereUtils.Log.DebugMessage type.
 */
public class DebugMessage extends MessageAttrib implements KeyedMessage
{
	private String text;

	public DebugMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		return "RestoreVSphereUtils.Log.DebugMessage";
	}

	public String getText()
	{
		return text;
	}

	@Override
	protected void load(JSONObject json)
	{
		super.load(json);
		// An absent sText leaves the text null.
		this.text = json.optString("sText", null);
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		json.put("sText", text);
		return json;
	}
}
