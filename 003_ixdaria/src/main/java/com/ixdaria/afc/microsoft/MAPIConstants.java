package com.ixdaria.afc.microsoft;

/** Switches of the MAPI mail backup, read once from system properties. */
public class MAPIConstants
{
	/** Debug output of the mail comparisons ("true" turns it on). */
	public static final boolean a = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.microsoft.MAPIConstants.debug"));

	/** A message whose .stg file exists already is skipped instead of failing ("true" turns it on). */
	public static final boolean skipExistingStgFile = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.microsoft.MAPIConstants.skipExistingStgFile"));
}
