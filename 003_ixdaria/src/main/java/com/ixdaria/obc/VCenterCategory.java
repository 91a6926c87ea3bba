package com.ixdaria.obc;

/**
 * vCenter-wide setting categories that are backed up beside the inventory.
 */
public enum VCenterCategory
{
	VCenterLicensing, VCenterMessageOfTheDay, VCenterRoles, VCenterScheduledTasks
}
