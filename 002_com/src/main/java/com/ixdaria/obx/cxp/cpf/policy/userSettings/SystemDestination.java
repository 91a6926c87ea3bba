package com.ixdaria.obx.cxp.cpf.policy.userSettings;

/**
 * Policy of a destination that the backup server provides.
 */
public class SystemDestination
{
	private final boolean restoreDrillEnabled;

	public SystemDestination(boolean restoreDrillEnabled)
	{
		this.restoreDrillEnabled = restoreDrillEnabled;
	}

	public boolean isRestoreDrillEnabled()
	{
		return restoreDrillEnabled;
	}
}
