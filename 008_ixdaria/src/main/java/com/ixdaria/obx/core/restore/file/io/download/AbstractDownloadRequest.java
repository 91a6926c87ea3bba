package com.ixdaria.obx.core.restore.file.io.download;

import com.ixdaria.cloudbacko.DataCallback;
import com.ixdaria.cloudbacko.ReadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One chunk that a download task is to read, with the streams waiting for it. The reference count
 * is how many more times the chunk will be asked for once the waiting streams have it (-1: no
 * limit).
 */
public class AbstractDownloadRequest
{
	private final ReadRequest readRequest;
	private final String taskName;
	private final List<DataCallback> waiting = new ArrayList<DataCallback>();
	private int refCount = -1;

	public AbstractDownloadRequest(ReadRequest readRequest, String taskName)
	{
		this.readRequest = readRequest;
		this.taskName = taskName;
	}

	public ReadRequest getReadRequest()
	{
		return readRequest;
	}

	public String getTaskName()
	{
		return taskName;
	}

	public int getRefCount()
	{
		return refCount;
	}

	public void setRefCount(int refCount)
	{
		this.refCount = refCount;
	}

	synchronized void addWaiting(DataCallback callback)
	{
		waiting.add(callback);
	}

	synchronized List<DataCallback> getWaiting()
	{
		return new ArrayList<DataCallback>(waiting);
	}
}
