package com.ixdaria.afc.cloud.obs;

/**
 * A connection that a backup server keeps with a managed client.
 */
public interface ServerConnection
{
	String getHost();
}
