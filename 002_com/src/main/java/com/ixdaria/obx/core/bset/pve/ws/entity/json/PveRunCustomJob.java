package com.ixdaria.obx.core.bset.pve.ws.entity.json;

import com.ixdaria.obx.core.bset.ws.entity.json.CustomJob;
import org.json.JSONObject;

/**
 * A custom job that the Proxmox VE assistant tools ask for.
 */
public class PveRunCustomJob extends CustomJob
{
	public PveRunCustomJob(JSONObject o)
	{
		super(o);
	}
}
