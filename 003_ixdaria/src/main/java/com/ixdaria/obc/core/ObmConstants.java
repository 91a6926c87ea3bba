package com.ixdaria.obc.core;

/**
 * Constants of the "obm" product (config.ini product name "obm").
 */
public class ObmConstants
	extends ObcConstants
{
	public String getProductName()
	{
		return "obm";
	}
}
