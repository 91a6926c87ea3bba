package com.ixdaria.cloudbacko;

import com.ixdaria.obx.core.restore.file.io.download.DownloadLog;
import com.ixdaria.obx.core.restore.file.io.download.DownloadStream;
import com.ixdaria.obx.core.restore.file.io.download.DownloadTarget;

import java.io.IOException;

/**
 * Base class of the restore file chunk downloaders.
 *
 */
public abstract class RestoreDownloader<T extends DownloadStream, L extends DownloadLog>
{
	protected RestoreFileChunk owner;

	protected RestoreDownloader(RestoreFileChunk owner)
	{
		this.owner = owner;
	}

	public RestoreFileChunk getOwner()
	{
		return owner;
	}

	/**
	 * Get the downloader type.
	 * 
	 * @return the downloader type
	 */
	public abstract String getType();

	/**
	 * Get the download stream.
	 * 
	 * @param log the downloader logger
	 * @return the download stream object.
	 * @throws IOException if an I/O error occurs
	 */
	public abstract T open(boolean first, DownloadTarget fxo, RestoreLogger log) throws IOException;
}
