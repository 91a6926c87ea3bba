package com.ixdaria.obx.core.restore.file.io.download;

import com.ixdaria.cloudbacko.DataCallback;
import com.ixdaria.cloudbacko.ReadRequest;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The chunks waiting for one download task, in the order asked. A chunk asked for again while it
 * waits gets one more reader instead of a second read. Once closed (the task ran out of work or
 * the restore ended) the list takes no more requests.
 */
public class DownloadRequestList
{
	private final String name;
	private final Deque<AbstractDownloadRequest> queue = new ArrayDeque<AbstractDownloadRequest>();
	private final Map<String, AbstractDownloadRequest> pending = new HashMap<String, AbstractDownloadRequest>();
	private boolean closed = false;

	public DownloadRequestList(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public synchronized boolean addRequest(ReadRequest request, DataCallback callback)
	{
		if (closed)
			return false;
		AbstractDownloadRequest r = pending.get(request.getChunkId());
		if (r == null)
		{
			r = new AbstractDownloadRequest(request, name);
			pending.put(request.getChunkId(), r);
			queue.add(r);
		}
		r.addWaiting(callback);
		return true;
	}

	/** The next chunk to read; null, and the list closed, when none is left. */
	synchronized AbstractDownloadRequest next()
	{
		AbstractDownloadRequest r = queue.poll();
		if (r == null)
			closed = true;
		else
			pending.remove(r.getReadRequest().getChunkId());
		return r;
	}

	public synchronized void close()
	{
		closed = true;
	}

	public synchronized boolean isClosed()
	{
		return closed;
	}
}
