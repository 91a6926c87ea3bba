package com.ixdaria.afc.vmware.vddk;

/**
 * The disk access of one VM (its managed object id) on a session: disks of the VM are opened
 * through it.
 */
public class VddkDisk
{
	private final String vmRef;
	private final String thumbprint;
	private long handle;

	VddkDisk(String vmRef, String thumbprint, long handle)
	{
		this.vmRef = vmRef;
		this.thumbprint = thumbprint;
		this.handle = handle;
	}

	public String getVmRef()
	{
		return vmRef;
	}

	public String getThumbprint()
	{
		return thumbprint;
	}

	long getHandle()
	{
		return handle;
	}

	boolean isOpen()
	{
		return handle != 0;
	}

	void release()
	{
		if (handle != 0)
		{
			VddkNative.disconnect(handle);
			handle = 0;
		}
	}
}
