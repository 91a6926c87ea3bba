/*
 * Reads a run-backup request from JSON and writes it back, adding a backup type and destination to
 * the common set, key and reload fields.
 */
package com.ixdaria.obx.core.bset.ws.entity.json;

import org.json.JSONObject;

/**
 * Back up a set now, with an optional backup type and destination.
 */
public class BackupJob extends AbstractJob
{
	protected String backupType = "";

	protected String destId = null;

	public BackupJob()
	{
	}

	public BackupJob(JSONObject o)
	{
		super(o);
		// A missing BackupType leaves it empty, and toJson writes it even then, while DestId is
		// written only when set.
		backupType = o.optString("BackupType", "");
		destId = o.has("DestId") ? o.getString("DestId") : null;
	}

	public String getBackupType()
	{
		return backupType;
	}

	public String getDestId()
	{
		return destId;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject o = super.toJson();
		o.put("BackupType", backupType);
		if (destId != null)
			o.put("DestId", destId);
		return o;
	}
}
