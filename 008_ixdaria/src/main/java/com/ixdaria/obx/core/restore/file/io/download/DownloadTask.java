package com.ixdaria.obx.core.restore.file.io.download;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.BufferChunk;
import com.ixdaria.cloudbacko.DataCallback;
import com.ixdaria.cloudbacko.ErrorChunk;
import com.ixdaria.cloudbacko.FileChunkRequest;
import com.ixdaria.cloudbacko.ReadRequest;
import com.ixdaria.cloudbacko.RestoreFileRecord;
import com.ixdaria.cloudbacko.RestoreLogger;

/**
 * Reads the chunks of its request list one after another and hands each to the streams waiting
 * for it; a chunk that selected files will still ask for goes to the target's cache, a failed
 * chunk is recorded there. The task ends when its list is empty.
 */
public abstract class DownloadTask implements Runnable
{
	private final String name;
	private final DownloadRequestList requestList;
	private final DownloadTarget target;
	private final CloudBasic cloud;
	protected final RestoreLogger log;
	private final boolean inline;

	protected DownloadTask(String name, DownloadTarget target, CloudBasic cloud, RestoreLogger log, boolean inline)
	{
		this.name = name;
		this.requestList = new DownloadRequestList(name);
		this.target = target;
		this.cloud = cloud;
		this.log = log;
		this.inline = inline;
	}

	public String getName()
	{
		return name;
	}

	public DownloadRequestList getRequestList()
	{
		return requestList;
	}

	/** An inline task runs on the thread that asked for the first chunk and is not shared. */
	public boolean isInline()
	{
		return inline;
	}

	/** Reads the chunk's plain data into the buffer; returns its size. */
	protected abstract int read(ReadRequest request, byte[] buffer) throws Exception;

	/** Called once the list is done. */
	protected abstract void close();

	@Override
	public void run()
	{
		BufferChunk data = new BufferChunk();
		try
		{
			for (AbstractDownloadRequest entry; (entry = requestList.next()) != null; )
			{
				ReadRequest request = entry.getReadRequest();
				int delivered = 0;
				try
				{
					data.reset(request.getChunkId(), request.getOriginalLength(), request.getLength());
					int size = read(request, data.getBuffer());
					if (size != request.getOriginalLength())
						throw new java.io.IOException("Chunk '" + request.getChunkId() + "' has " + size + " bytes, expected " + request.getOriginalLength());
					for (DataCallback callback : entry.getWaiting())
					{
						BufferChunk out = callback.getBuffer();
						out.reset(request.getChunkId(), size, request.getLength());
						System.arraycopy(data.getBuffer(), 0, out.getBuffer(), 0, size);
						callback.offer("DownloadTask - " + name);
						delivered++;
					}
					entry.setRefCount(countLaterReads(request, entry.getWaiting().size()));
					target.markDataDownloadSuccess(name, entry, data);
				}
				catch (Throwable e)
				{
					for (DataCallback callback : entry.getWaiting())
						if (delivered-- <= 0)
							callback.offer(new ErrorChunk(request.getChunkId(), request.getOriginalLength(), e), "DownloadTask - " + name);
					target.markDataDownloadFailed(name, entry, e);
				}
			}
		}
		catch (Throwable e)
		{
			log.logError("Download task '" + name + "' failed", e, null);
		}
		finally
		{
			requestList.close();
			data.release();
			close();
			target.markDataDownloadFinished(name);
		}
	}

	/** How many selected files use the chunk, less the readers that just got it. */
	private int countLaterReads(ReadRequest request, int delivered) throws Exception
	{
		int files = 0;
		FileChunkRequest byChunk = new FileChunkRequest(Long.parseLong(request.getChunkId()), request.isSharedBlock());
		for (RestoreFileRecord file : cloud.query(target.getCloudSource(), byChunk))
		{
			if (target.isFileSelected(file, cloud))
				files++;
		}
		return Math.max(files - delivered, 0);
	}
}
