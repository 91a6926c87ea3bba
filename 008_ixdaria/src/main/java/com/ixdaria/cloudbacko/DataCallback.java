package com.ixdaria.cloudbacko;

import com.ixdaria.afc.util.NumberUtil;

import lombok.SneakyThrows;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands downloaded chunks over to the consumer through a single-slot queue.
 * The internal buffer chunk is re-used for every chunk.
 *
 */
public class DataCallback
{
	private static int defaultWaitTime = 300000;

	private static int defaultWaitCount = 12;

	private static String waitTimeProperty = "DataCallback.blockingQueueWaitTime";

	private static String waitCountProperty = "DataCallback.blockingQueueWaitCount";

	public static final int WAIT_TIME = NumberUtil.parseInt(System.getProperty(waitTimeProperty), defaultWaitTime);

	public static final int WAIT_COUNT = NumberUtil.parseInt(System.getProperty(waitCountProperty), defaultWaitCount);

	// Capacity 1: one chunk is handed over at a time
	private ArrayBlockingQueue<AbstractChunk> queue;

	// Main internal buffer used to store the data retrieved
	private BufferChunk buffer;
	
	private Throwable error;

	private RestoreLogger session;
	
	private LogPrefix requestTrace;

	private LogPrefix offerTrace;

	private long traceStart;
	
	/**
	 * Creates a new instance logging to the given session
	 */
	public DataCallback(RestoreLogger session)
	{
		this.queue = new ArrayBlockingQueue<AbstractChunk>(1, true);
		this.buffer = new BufferChunk();
		this.error = null;
		this.session = session;
		this.requestTrace = null;
		this.offerTrace = null;
		this.traceStart = -1;
		
		if (RestoreCacheFlags.debug)
		{
			this.requestTrace = new LogPrefix(this, "DataCallback", "request");
			this.offerTrace = new LogPrefix(this, "DataCallback", "offer"); 
		}
	}

	public void clearBuffer()
	{
		buffer.release();
	}

	/**
	 * Returns the internal buffer chunk.
	 */
	public BufferChunk getBuffer()
	{
		return buffer;
	}

	public void logRequest(String file, RestoreFileChunk chunk)
	{
		if (RestoreCacheFlags.debug)
		{
			session.logMessage("[file = " + file + ", fox = " + chunk.getFileOffset() + ", len = " + chunk.getLength() + ", next = " + (chunk.getFileOffset() + chunk.getLength()) + "], [cid = " + chunk.getChunkId() + ", fid = " + chunk.getFileId() + "], [v3 = " + chunk.isV3() + "]", requestTrace);
			traceStart = session.logElapsed("Request chunk '" + chunk.getName() + "'...", 0, requestTrace);
		}
	}
	
	/**
	 * Submit downloaded data for further processing
	 */
	public boolean offer(String msg)
	{
		return offerChunk(buffer, msg);
	}

	/**
	 * Submit downloaded data for further processing
	 * 
	 * @param chunk The chunk to filled with downloaded data
	 */
	public boolean offer(AbstractChunk chunk, String msg)
	{
		return offerChunk(chunk, msg);
	}

	private boolean offerChunk(AbstractChunk abstractChunk, String msg)
	{
		try
		{
			if (RestoreCacheFlags.debug)
			{
				session.logElapsed("Offer chunk '" + abstractChunk.getName() + "' (" + msg + ")", traceStart, offerTrace);
			}
			
			return queue.offer(abstractChunk, WAIT_TIME, TimeUnit.MILLISECONDS);
		}
		/*
		 * Unwrapped exception, just store the underlying exception as is.
		 */
		catch (Throwable t)
		{
			error = t;
			
			return false;
		}
	}

	/**
	 * Waits for the next offered chunk; the underlying exception is thrown as is.
	 * 
	 * @return the offered chunk, or null if none arrived in time
	 */
	@SneakyThrows
	public AbstractChunk poll()
	{
		AbstractChunk chunk = null;
		for (int i = 0; i < WAIT_COUNT && chunk == null; i++)
		{
			if (error != null)
			{
				throw error;
			}
			if (!session.isRunning())
			{
				throw new InterruptedException("Interrupted");	
			}
			chunk = queue.poll(WAIT_TIME, TimeUnit.MILLISECONDS);
		}
		return chunk;
	}
}
