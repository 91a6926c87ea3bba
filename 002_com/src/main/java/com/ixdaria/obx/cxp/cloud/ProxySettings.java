package com.ixdaria.obx.cxp.cloud;

import com.ixdaria.afc.cloud.ProxySetting;

/**
 * An HTTP proxy to reach a destination through (the proxy of the backup server connection).
 */
public class ProxySettings extends ProxySetting
{
	public ProxySettings(String host, String port, String username, String password)
	{
		super(host, port, username, password);
	}
}
