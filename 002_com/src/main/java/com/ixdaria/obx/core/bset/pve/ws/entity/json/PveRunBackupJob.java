package com.ixdaria.obx.core.bset.pve.ws.entity.json;

import com.ixdaria.obx.core.bset.ws.entity.json.BackupJob;
import org.json.JSONObject;

/**
 * A backup job that the Proxmox VE assistant tools ask for.
 */
public class PveRunBackupJob extends BackupJob
{
	public PveRunBackupJob(JSONObject o)
	{
		super(o);
	}
}
