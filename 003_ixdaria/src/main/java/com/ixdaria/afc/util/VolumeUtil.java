package com.ixdaria.afc.util;

import java.util.ArrayList;

/** The roots (volumes) of this machine's file systems. */
public class VolumeUtil
{
	public static ArrayList getRoots()
	{
		return DriveUtil.getRootList();
	}

	public static ArrayList getVolumeList()
	{
		return DriveUtil.getRootList();
	}
}
