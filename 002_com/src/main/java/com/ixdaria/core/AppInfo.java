package com.ixdaria.core;

/**
 * Facts about the running application.
 */
public interface AppInfo
{
	String getVersion();
}
