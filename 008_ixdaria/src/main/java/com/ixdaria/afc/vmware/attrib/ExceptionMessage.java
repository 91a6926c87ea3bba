/*
 * Message attribute for exception reports, holding a message and a detail read from sMessage and
 * sDetail and written back by toJson. Unlike the config messages, it does not implement
 * KeyedMessage.
 */
package com.ixdaria.afc.vmware.attrib;

import org.json.JSONObject;

/**
 * JSON attribute object for the IConfigCallbacks.ExptMessage type.
 */
public class ExceptionMessage extends MessageAttrib
{
	private String message;

	private String detail;

	public ExceptionMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		return "IConfigCallbacks.ExptMessage";
	}

	public String getMessage()
	{
		return message;
	}

	public String getDetail()
	{
		return detail;
	}

	@Override
	protected void load(JSONObject json)
	{
		super.load(json);
		// Absent keys leave the fields null.
		this.message = json.optString("sMessage", null);
		this.detail = json.optString("sDetail", null);
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		// Null fields are dropped from the JSON, since org.json removes keys put with null.
		json.put("sMessage", message);
		json.put("sDetail", detail);
		return json;
	}
}
