package com.ixdaria.afc.cloud.obs;

import com.ixdaria.afc.cloud.CbsSetting;

/**
 * Access to the backup server of a profile.
 */
public class ObsManager implements IObsManager
{
	private final CbsSetting cbsSetting;

	public ObsManager(CbsSetting cbsSetting)
	{
		this.cbsSetting = cbsSetting;
	}

	@Override
	public CbsSetting getCbsSetting()
	{
		return cbsSetting;
	}
}
