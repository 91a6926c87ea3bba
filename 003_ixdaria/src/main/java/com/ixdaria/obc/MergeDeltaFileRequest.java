/*
 * Sends the BACKUP_SET and OTHERS fields, after the login fields, to the MergeDeltaFile stub under
 * the work directory.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

public class MergeDeltaFileRequest
	extends ObcRequest
{
	public MergeDeltaFileRequest(AppConfig projectInfo, String username, String password, String backupSet, String others)
	{
		super(username, password, projectInfo);
		add("BACKUP_SET", backupSet);
		add("OTHERS", others);
	}

	public String getStubURI()
	{
		return getRPCPathStubURI(" MergeDeltaFile".trim());
	}
}
