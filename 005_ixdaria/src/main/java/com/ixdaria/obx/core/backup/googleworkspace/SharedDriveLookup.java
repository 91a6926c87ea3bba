package com.ixdaria.obx.core.backup.googleworkspace;

/**
 * Tells whether a shared drive still exists in the Google Workspace domain.
 */
public interface SharedDriveLookup
{
	boolean exists(String driveId) throws Exception;
}
