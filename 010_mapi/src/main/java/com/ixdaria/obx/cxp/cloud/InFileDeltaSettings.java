package com.ixdaria.obx.cxp.cloud;

/**
 * Whether changed files of a set are backed up as in-file deltas (only the changed blocks).
 */
public class InFileDeltaSettings
{
	private boolean enabled = true;

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
