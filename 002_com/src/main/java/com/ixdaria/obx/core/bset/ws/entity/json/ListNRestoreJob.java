package com.ixdaria.obx.core.bset.ws.entity.json;

import org.json.JSONObject;

/**
 * List a backup set's files at a destination and restore what is asked for, through a utility
 * that talks to the backup server.
 */
public class ListNRestoreJob extends AbstractJob
{
	protected String destId = null;

	protected String gwsDocCopyDestId = null;

	protected String tempDir = null;

	public ListNRestoreJob()
	{
	}

	public ListNRestoreJob(JSONObject o)
	{
		super(o);
		destId = o.has("DestId") ? o.getString("DestId") : null;
		gwsDocCopyDestId = o.has("GwsDocCopyDestId") ? o.getString("GwsDocCopyDestId") : null;
		tempDir = o.has("TempDir") ? o.getString("TempDir") : null;
	}

	public String getDestId()
	{
		return destId;
	}

	public String getGwsDocCopyDestId()
	{
		return gwsDocCopyDestId;
	}

	public String getTempDir()
	{
		return tempDir;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject o = super.toJson();
		if (destId != null)
			o.put("DestId", destId);
		if (gwsDocCopyDestId != null)
			o.put("GwsDocCopyDestId", gwsDocCopyDestId);
		if (tempDir != null)
			o.put("TempDir", tempDir);
		return o;
	}
}
