package com.ixdaria.afc.cloud;

/**
 * Debug switch of the cloud storage clients (system property com.ixdaria.afc.cloud.debug).
 */
public class CloudDebug
{
	public static final boolean debugMode = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.cloud.debug"));
}
