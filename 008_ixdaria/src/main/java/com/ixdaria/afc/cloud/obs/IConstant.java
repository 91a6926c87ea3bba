package com.ixdaria.afc.cloud.obs;

/**
 * Constants of the backup-server calls.
 */
public interface IConstant
{
	/**
	 * The kind of device that reports a login.
	 */
	public enum DeviceType
	{
		WINDOWS, MAC, LINUX, ANDROID, IOS
	}
}
