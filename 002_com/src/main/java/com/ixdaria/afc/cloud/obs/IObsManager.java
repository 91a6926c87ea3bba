package com.ixdaria.afc.cloud.obs;

import com.ixdaria.afc.cloud.CbsSetting;

/**
 * Access to a backup server.
 */
public interface IObsManager
{
	CbsSetting getCbsSetting();
}
