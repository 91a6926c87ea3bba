/*
 * Asks the ResetPassword stub under the work directory for a reset, sending only the login name
 * with "dummy" as the password.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

public class ResetPasswordRequest
	extends ObcRequest
{
	public ResetPasswordRequest(AppConfig projectInfo, String username)
	{
		super(username, "dummy", projectInfo);
	}

	public String getStubURI()
	{
		return getRPCPathStubURI(" ResetPassword".trim());
		
	}
}
