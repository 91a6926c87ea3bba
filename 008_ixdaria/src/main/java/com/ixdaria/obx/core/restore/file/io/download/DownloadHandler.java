package com.ixdaria.obx.core.restore.file.io.download;

/**
 * The chunk cache of a restore, as the download tasks it starts see it.
 */
public interface DownloadHandler extends DownloadTarget
{
}
