package com.ixdaria.obc;

/**
 * Result of checking where a restored virtual machine would be placed.
 */
public enum PlacementStatus
{
	Valid, InValid, InValidTargets, InValidHostCluster, InValidResPool, InValidLocation, InValidDatastore,
	InValidNfsDatastore, InValidNameLen, InValidNameChar, VmExistsInResPool, VmExistsInLocation, VmExistsInDatastore
}
