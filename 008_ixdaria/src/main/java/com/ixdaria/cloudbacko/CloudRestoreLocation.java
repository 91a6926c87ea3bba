package com.ixdaria.cloudbacko;

import com.ixdaria.obx.core.restore.file.RestoreDestination;
import com.ixdaria.obx.core.restore.file.RestoreLocation;

/** Where a restore from the cloud goes. */
public class CloudRestoreLocation extends RestoreLocation
{
	public CloudRestoreLocation(TYPE type, RestoreDestination destination)
	{
		super(type, destination);
	}
}
