/*
 * Fetches the profile through the GetProfile stub under the work directory, with an optional
 * ACTION_TYPE field.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

public class GetProfileRequest
	extends ObcRequest
{
	public GetProfileRequest(AppConfig appConfig, String username, String password)
	{
		this(appConfig, username, password, null);
	}

	public GetProfileRequest(AppConfig appConfig, String username, String password, String actionType)
	{
		super(username, password, appConfig);
		// With a null actionType, as from the three-argument constructor, no ACTION_TYPE field is
		// added at all.
		if (actionType != null)
		{
			add("ACTION_TYPE", actionType);
		}
	}

	public String getStubURI()
	{
		return getRPCPathStubURI(" GetProfile".trim());
	}
}
