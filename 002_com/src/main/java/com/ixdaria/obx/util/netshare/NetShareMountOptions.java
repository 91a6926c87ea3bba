package com.ixdaria.obx.util.netshare;

/**
 * How a network share is mounted: read-only or not, and how long to wait for it.
 */
public class NetShareMountOptions
{
	private boolean readOnly = true;

	private long timeout = 30000L;

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public long getTimeout()
	{
		return timeout;
	}

	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}
}
