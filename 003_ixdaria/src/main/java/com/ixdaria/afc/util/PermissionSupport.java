package com.ixdaria.afc.util;

import com.ixdaria.obc.FilterFlags;

/** File permissions are backed up where the file system has them (not on Windows). */
public class PermissionSupport
{
	public static final boolean enabled = !FilterFlags.IS_WINDOWS;
}
