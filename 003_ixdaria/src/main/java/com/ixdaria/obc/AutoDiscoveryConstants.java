/*
 * Shared debug flag, set when property obx.net.AutoDiscovery.Debug is "true", any case.
 */
package com.ixdaria.obc;

public interface AutoDiscoveryConstants {
	static final boolean debug = "true".equalsIgnoreCase(System.getProperty("obx.net.AutoDiscovery.Debug"));
}
