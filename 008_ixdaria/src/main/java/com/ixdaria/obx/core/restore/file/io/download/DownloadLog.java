package com.ixdaria.obx.core.restore.file.io.download;

/**
 * The log a kind of download writes to.
 */
public interface DownloadLog
{
}
