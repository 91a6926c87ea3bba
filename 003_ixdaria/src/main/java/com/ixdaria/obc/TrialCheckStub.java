/*
 * A request whose stub URI comes from the inherited builder, given the CheckNewTrialEnable name.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

public class TrialCheckStub extends ObcRequest {

	public TrialCheckStub(AppConfig user)	{
		super(user);
	}

	public String getStubURI(){
		return getRPCStubURI("CheckNewTrialEnable");
	}

}
