package com.ixdaria.obcs;

import com.ixdaria.core.Environment;

/**
 * The environment of the standard brand: its Run Direct driver is FSRedirector.
 */
public class StandardEnvironment extends Environment
{
	public String getProductName()
	{
		return "obm";
	}
}
