package com.ixdaria.obx.core;

import com.ixdaria.obc.BaseRes;

/**
 * The texts of the backup and restore core (bundle "com.ixdaria.obx.core.CoreResources").
 */
public class CoreResources extends BaseRes
{
	public static final CoreResources messages = new CoreResources();

	private CoreResources()
	{
		super();
	}
}
