package com.ixdaria.obx.util.restoredrill;

/**
 * How a restore drill ended.
 */
public enum EndStatus
{
	SUCCESS,
	WARN,
	ERROR,
	INTERRUPTED,
	INVALID_DETECTED,
	UNVERIFIABLE_DETECTED;

	/**
	 * The status of a name; null for null or an unknown name.
	 */
	public static EndStatus parse(String s)
	{
		for (EndStatus e : values())
		{
			if (e.name().equals(s))
			{
				return e;
			}
		}
		return null;
	}
}
