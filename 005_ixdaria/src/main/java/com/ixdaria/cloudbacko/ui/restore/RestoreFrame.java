package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.obx.core.restore.file.RestoreLocation;

import javax.swing.JFrame;

/**
 * The restore window; its pages read and set where the restore goes.
 */
public class RestoreFrame extends JFrame
{
	private RestoreLocation restoreLocation;

	public RestoreLocation getRestoreLocation()
	{
		return restoreLocation;
	}

	public void setRestoreLocation(RestoreLocation restoreLocation)
	{
		this.restoreLocation = restoreLocation;
	}
}
