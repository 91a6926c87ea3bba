package com.ixdaria.afc.cloud.google.workspace;

import com.ixdaria.afc.cloud.CloudHandler;

/**
 * A Google Workspace command; it may work through a cloud handler of its own.
 */
public interface GwsCmd
{
	CloudHandler getCloudHandler();
}
