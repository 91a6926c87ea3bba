package com.ixdaria.obx.util.netshare;

import java.util.Properties;

/**
 * The options and the credentials (share path to "user:password") of a mount.
 */
public class NetShareMountControl
{
	private final NetShareMountOptions options;

	private final Properties credentials;

	public NetShareMountControl(NetShareMountOptions options, Properties credentials)
	{
		this.options = options;
		this.credentials = credentials == null ? new Properties() : credentials;
	}

	public NetShareMountOptions getOptions()
	{
		return options;
	}

	/**
	 * "user:password" for a share, or null.
	 */
	public String getCredential(String sSharePath)
	{
		return credentials.getProperty(sSharePath);
	}
}
