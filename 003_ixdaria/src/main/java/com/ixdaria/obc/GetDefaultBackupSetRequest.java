/*
 * A request whose stub is GetDefaultBackupSet under the work directory, with the common u, ver,
 * os, ip and host query.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

public class GetDefaultBackupSetRequest extends ObcRequest
{
	public GetDefaultBackupSetRequest(AppConfig projectInfo, String username, String password)
	{
		super(username, password, projectInfo);
	}

	public String getStubURI()
	{
		return getRPCPathStubURI(" GetDefaultBackupSet".trim());
	}
}
