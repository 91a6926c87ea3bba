package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.JsonValueProvider;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreInfo;
import com.ixdaria.obx.core.backup.nixbaremetal.Constant;

import org.json.JSONObject;

/**
 * A partition image ("<partition>.img") of a Linux bare-metal backup: the backed-up file, restored
 * under its name in the working dir, and the dump's JSON info kept in the entry.
 */
class RDDumpInfo extends RestoreInfo implements JsonValueProvider
{
	final BackupFile backupFile;
	private final String info;

	RDDumpInfo(RestoreLinuxBareMetalCmd owner, String info, BackupFile backupFile)
	{
		this.info = info;
		this.backupFile = backupFile;
	}

	@Override
	public String getPath()
	{
		return Constant.NodeType.removePrefix(backupFile.getName());
	}

	@Override
	public Object getJsonValue()
	{
		return new JSONObject(info);
	}
}
