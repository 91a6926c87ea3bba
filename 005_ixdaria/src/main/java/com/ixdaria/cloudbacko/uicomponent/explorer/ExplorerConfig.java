package com.ixdaria.cloudbacko.uicomponent.explorer;

/**
 * Switches of the explorers: debug output (system property "ExplorerConfig.debug").
 */
class ExplorerConfig
{
	static final boolean debug = Boolean.getBoolean("ExplorerConfig.debug");
}
