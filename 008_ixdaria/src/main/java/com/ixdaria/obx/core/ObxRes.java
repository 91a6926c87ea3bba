package com.ixdaria.obx.core;

import com.ixdaria.obc.BaseRes;

/**
 * The messages of the obx layer (bundle "obxRes"), one shared instance under the names its callers
 * use.
 */
public class ObxRes extends BaseRes
{
	public static final ObxRes INSTANCE = new ObxRes();

	public static final ObxRes messages = INSTANCE;

	private ObxRes()
	{
		super("obxRes");
	}
}
