package com.ixdaria.obx.cxp.cpf.policy.userSettings;

/**
 * Policy of the user-defined destinations of one type.
 */
public class CloudDestination
{
	private final boolean restoreDrillEnabled;

	public CloudDestination(boolean restoreDrillEnabled)
	{
		this.restoreDrillEnabled = restoreDrillEnabled;
	}

	public boolean isRestoreDrillEnabled()
	{
		return restoreDrillEnabled;
	}
}
