/*
 * Holds a named message with a detail and a description as a MessageAttrib. load reads the sName,
 * sDetail and sDescription keys after the base fields, and toJson writes them onto the base
 * object's JSON, so both must use the same keys.
 */
package com.ixdaria.cloudbacko;

import org.json.JSONObject;

import com.ixdaria.afc.vmware.attrib.KeyedMessage;
import com.ixdaria.afc.vmware.attrib.MessageAttrib;

/**
 * JSON attribute object for the RestoreVSphereEntityUtils.EntityMessage type.
 */
public class EntityMessage extends MessageAttrib implements KeyedMessage
{
	private String name;

	private String detail;

	private String description;

	public EntityMessage()
	{
	}

	@Override
	protected String getTypeName()
	{
		return "RestoreVSphereEntityUtils.EntityMessage";
	}

	public String getName()
	{
		return name;
	}

	public String getDetail()
	{
		return detail;
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	protected void load(JSONObject json)
	{
		super.load(json);
		// A missing key leaves the field null, not empty.
		this.name = json.optString("sName", null);
		this.detail = json.optString("sDetail", null);
		this.description = json.optString("sDescription", null);
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		// With org.json, a null value removes the key, so a missing field stays missing.
		json.put("sName", name);
		json.put("sDetail", detail);
		json.put("sDescription", description);
		return json;
	}
}
