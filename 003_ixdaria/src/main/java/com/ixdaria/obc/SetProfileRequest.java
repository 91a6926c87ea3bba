/*
 * Saves the profile by sending the OTHERS bytes and SEND_REPORT as Y or N to the SetProfile stub
 * under the work directory.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

public class SetProfileRequest
	extends ObcRequest
{
	public SetProfileRequest(AppConfig projectInfo, String username, String password, byte[] others, boolean sendReport)
	{
		super(username, password, projectInfo);
		add("OTHERS", others);
		add("SEND_REPORT", (sendReport ? "Y" : "N"));
	}

	public String getStubURI()
	{
		return getRPCPathStubURI(" SetProfile".trim());
	}
}
