package com.ixdaria.afc.vmware.attrib;

import org.json.JSONObject;

/**
 * A message passed between the VMware restore engine and the log as a JSON object. The object
 * names its own type under "sClassName", so a reader can parse it once to learn the type and
 * then again into that type.
 */
public class MessageAttrib
{
	protected long timestamp;

	private String className;

	private String msgId;

	public MessageAttrib()
	{
	}

	public MessageAttrib(String msgId)
	{
		this.msgId = msgId;
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * The type name written as "sClassName". A plain attribute keeps the name it was parsed with.
	 */
	protected String getTypeName()
	{
		return className;
	}

	public String getClassName()
	{
		return className;
	}

	public String getKey()
	{
		return msgId;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public Object getContent()
	{
		return toJson();
	}

	public void parse(String value)
	{
		load(new JSONObject(value));
	}

	protected void load(JSONObject json)
	{
		this.className = json.optString("sClassName", null);
		this.msgId = json.optString("sMsgId", null);
		this.timestamp = json.optLong("lTimestamp");
	}

	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		json.put("sClassName", getTypeName());
		json.put("sMsgId", msgId);
		json.put("lTimestamp", timestamp);
		return json;
	}

	@Override
	public String toString()
	{
		return toJson().toString();
	}
}
