package com.ixdaria.obx.util.restoredrill.management;

/**
 * Where a restore drill job stands.
 */
public enum RestoreDrillMode
{
	/** waits for its turn */
	PENDING,
	/** waits until the plain-text key of its encrypted backup set is known */
	PENDING_FOR_ENCRYPT_KEY,
	/** a drill task runs it */
	RUNNING,
	/** ended; the end status tells how */
	COMPLETED,
	/** skipped (no space, not supported, set or destination gone) */
	SKIPPED;

	public static RestoreDrillMode parse(String s)
	{
		for (RestoreDrillMode m : values())
		{
			if (m.name().equals(s))
			{
				return m;
			}
		}
		return null;
	}
}
