package com.ixdaria.obx.core;

import com.ixdaria.ani.util.PropertiesLoader;

import java.io.File;

/**
 * Debug switches of an installation: the properties in <code>APP_HOME/debug.cfg</code> (e.g.
 * <code>debug=true</code>, <code>com.ixdaria.afc.event.GeneralEvent.debug=true</code>) become
 * system properties. Call it before the classes whose switches it sets are loaded.
 */
public class DebugConfig
{
	public static final String FILE_NAME = "debug.cfg";

	public static boolean init(File fAppHome)
	{
		File f = new File(fAppHome, FILE_NAME);
		return f.exists() && PropertiesLoader.load(System.getProperties(), f);
	}
}
