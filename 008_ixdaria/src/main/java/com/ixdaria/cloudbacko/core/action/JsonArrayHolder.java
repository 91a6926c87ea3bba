package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.JsonValueProvider;

import org.json.JSONArray;

/** An array-valued member of a bare-metal backup's info file, handed to the restore wizard as it was read. */
class JsonArrayHolder implements JsonValueProvider
{
	private final JSONArray value;

	JsonArrayHolder(JSONArray value)
	{
		this.value = value;
	}

	@Override
	public Object getJsonValue()
	{
		return value;
	}
}
