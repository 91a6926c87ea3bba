/*
 * Results of checking a host or cluster: valid, invalid, or why not.
 */
package com.ixdaria.obc;

public enum VMHostStatus {

	InValid, 
	Valid, 
	ClusterNoHost,
	ClusterAllHostsNotSupport,
	HostNotSupport,
	NotAccessible,
	DatacenterNotFound,
	NfsDatastoreNotSupport,
}
