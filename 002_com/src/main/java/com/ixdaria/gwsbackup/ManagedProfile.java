package com.ixdaria.gwsbackup;

import com.ixdaria.core.Product;

/**
 * A product managed by a backup server; it keeps itself up to date through the auto-update agent.
 */
public class ManagedProfile extends Product
{
	public ManagedProfile(String version)
	{
		super(version);
	}
}
