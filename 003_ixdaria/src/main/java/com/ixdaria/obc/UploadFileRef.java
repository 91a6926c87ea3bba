/*
 * Marker type for file handles returned by UploadEnvironment.getFile.
 */
package com.ixdaria.obc;

public interface UploadFileRef {
}
