package com.ixdaria.cloudbacko.core;

/**
 * The client's messages (bundle "ObcCoreRes"), one shared instance under the names its callers use.
 */
public class ObcRes extends com.ixdaria.obc.core.ObcRes
{
	public static final ObcRes INSTANCE = new ObcRes();

	public static final ObcRes MESSAGES = INSTANCE;

	public static final ObcRes messages = INSTANCE;

	public static final ObcRes resources = INSTANCE;

	public static final ObcRes bundle = INSTANCE;

	private ObcRes()
	{
		super("ObcCoreRes");
	}
}
