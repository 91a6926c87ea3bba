/*
 * Holds debug and test switches, each read once from a system property when the interface is
 * initialised. A switch is true only when its property equals "true" ignoring case; an absent or
 * any other value leaves it false.
 */
package com.ixdaria.cloudbacko;

public abstract interface RestoreCacheFlags
{
	/**
	 * Changing the property after initialisation has no effect on this constant.
	 */
	public static final boolean skipSourceRead = 
		"true".equalsIgnoreCase(System.getProperty("RestoreCacheManager.source.skipRead"));

	public static final boolean skipStreamRequest =
		"true".equalsIgnoreCase(System.getProperty("RestoreCacheManager.stream.skipRequest"));

	public static final boolean readDirect =
		"true".equalsIgnoreCase(System.getProperty("RestoreCacheManager.stream.readdirect"));

	public static final boolean debug = 
		"true".equalsIgnoreCase(System.getProperty("RestoreCacheManager.debug"));

	public static final boolean sourceDebug = 
		"true".equalsIgnoreCase(System.getProperty("RestoreCacheManager.source.debug"));

	public static final boolean downloadDebug =
		"true".equalsIgnoreCase(System.getProperty("RestoreCacheManager.download.debug"));

	public static final boolean streamDebug =
		"true".equalsIgnoreCase(System.getProperty("RestoreCacheManager.stream.debug"));
}
