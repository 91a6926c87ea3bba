/*
 * Carries a raw log text alongside the base message attribute fields, read and written under the
 * JSON key sMessage with the type name RestoreVSphereUtils.Log.RawMessage.
 */
package com.ixdaria.cloudbacko;

import org.json.JSONObject;

import com.ixdaria.afc.vmware.attrib.MessageAttrib;

/**
 * JSON attribute object for the RestoreVSphereUtils.Log.RawMessage type.
 */
public class RawLogMessage extends MessageAttrib
{
	private String message;

	public RawLogMessage()
	{
	}

	public RawLogMessage(String msgId, long ts, String message)
	{
		super(msgId);

		// Sets the inherited timestamp directly after the base constructor has taken the id.
		this.timestamp = ts;
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	protected String getTypeName()
	{
		return "RestoreVSphereUtils.Log.RawMessage";
	}

	@Override
	protected void load(JSONObject json)
	{
		super.load(json);

		// optString gives an empty string, not null, when sMessage is absent.
		this.message = json.optString("sMessage");
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();

		json.put("sMessage", this.message);

		return json;
	}
}
