package com.ixdaria.gwsbackup;

/**
 * Settings of the services that the restore listings read.
 */
public class AppConfig
{
	/** Whether the destinations are cluster (shared) destinations; this service uses plain ones. */
	public static final boolean CLUSTER_DEST = false;
}
