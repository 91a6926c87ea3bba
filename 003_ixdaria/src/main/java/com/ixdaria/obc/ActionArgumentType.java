package com.ixdaria.obc;

/**
 * The type of an alarm method-action argument as it is kept in a backup (by ordinal).
 */
public enum ActionArgumentType
{
	Null, Boolean, String, Byte, Short, Integer, Long, Float;

	/**
	 * The constant of an ordinal read back; null for one out of range.
	 */
	public static ActionArgumentType fromOrdinal(int ordinal)
	{
		ActionArgumentType[] all = values();
		return (ordinal >= 0 && ordinal < all.length) ? all[ordinal] : null;
	}
}
