package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

import org.json.JSONObject;

/** What a restore file action restores: a backed-up file, by its path under the working dir. */
public abstract class RestoreInfo
{
	public abstract String getPath();

	public JSONObject toJson()
	{
		return new JSONObject().put("path", getPath());
	}
}
