package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudDebug;

/**
 * A storage service reached over REST.
 */
public interface StorageService extends CloudService
{
  boolean debugMode = CloudDebug.debugMode;
}
