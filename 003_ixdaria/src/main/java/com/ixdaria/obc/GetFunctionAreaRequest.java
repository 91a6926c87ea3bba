/*
 * A request whose stub is GetFunctionArea under the work directory, with the common u, ver, os, ip
 * and host query.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

public class GetFunctionAreaRequest extends ObcRequest
{
	public GetFunctionAreaRequest(AppConfig projectInfo, String username, String password)
	{
		super(username, password, projectInfo);
	}

	public String getStubURI()
	{
		return getRPCPathStubURI(" GetFunctionArea".trim());
	}
}
