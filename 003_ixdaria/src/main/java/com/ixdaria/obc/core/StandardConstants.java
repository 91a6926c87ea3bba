package com.ixdaria.obc.core;

/**
 * Constants of the standard product, chosen for any other config.ini product name.
 */
public class StandardConstants
	extends ObcConstants
{
	public String getProductName()
	{
		return "acb";
	}
}
