package com.ixdaria.afc.microsoft;

/**
 * Constants of the virtual hard disk formats (VHD disk types, from the footer's Disk Type field).
 */
public class VirtualHardDisk
{
	public static final int DISK_TYPE_NONE = 0;

	public static final int DISK_TYPE_FIXED = 2;

	public static final int DISK_TYPE_DYNAMIC = 3;

	public static final int DISK_TYPE_DIFFERENCING = 4;
}
