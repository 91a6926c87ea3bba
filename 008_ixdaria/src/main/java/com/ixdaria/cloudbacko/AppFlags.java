package com.ixdaria.cloudbacko;

/** Switches of the client read from system properties. */
public class AppFlags
{
	/** Skips asking before network (UNC) paths are added to a backup set ("cloudbacko.unc.check.disabled"). */
	public static boolean uncCheckDisabled = Boolean.getBoolean("cloudbacko.unc.check.disabled");
}
