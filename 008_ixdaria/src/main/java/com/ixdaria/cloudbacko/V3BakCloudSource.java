/*
 * Downloads a whole BAK file from cloud storage into one pooled 71303168-byte buffer on a
 * background thread, and serves each request by decrypting a slice of that buffer. The thread is
 * built in the constructor but started by the first openStream(), and every read waits until it
 * has finished. The thread publishes its outcome through bufferedSize or error and wakes waiting
 * readers through lock.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.bfs.db.sqlite.BakFileRecord;
import com.ixdaria.afc.cloud.CloudStorage;
import com.ixdaria.afc.cloud.FatalCloudException;
import com.ixdaria.afc.io.buffer.BufferPool;
import com.ixdaria.afc.util.RetryCounter;
import com.ixdaria.ani.util.UtilException;
import com.ixdaria.obx.core.lang.Messages;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class V3BakCloudSource
	extends BakSource
{
	/**
	 * Set by the download thread when it fails while not cancelled; every later read rethrows it.
	 */
	Throwable error;
	byte[] buffer;
	volatile int bufferedSize;

	private Thread downloadThread;
	final Object lock = new Object();
	/**
	 * Read and set only inside the synchronized openStream(), so the thread is started once.
	 */
	private boolean started = false;

	protected V3BakCloudSource(final CloudFileSystem cloud, final CloudStorage cloudStorage, KeySourceProvider fileProvider,
	                           RestoreFileChunk chunkInfo, QueryChunkBlockInfoSql iteratorFactory,
	                           RestoreLogger context)
	{
		super(cloud, fileProvider, chunkInfo, iteratorFactory, context);

		final String fileName = chunkInfo.getBakFileName();
		this.error = null;
		this.buffer = BufferPool.allocate(71303168);
		this.bufferedSize = 0;
		// downloads the whole BAK file into the buffer, retrying on transient errors
		this.downloadThread = new Thread("V3BakCloudSource-" + fileName)
		{
			public void run()
			{
				long time = 0;
				LogPrefix prefix = null;
				if (RestoreCacheFlags.sourceDebug)
				{
					prefix = new LogPrefix(this, "V3BakCloudSource", "thread-run");
					time = context.logElapsed("Start download from '" + fileName + "'...", time, prefix);
				}

				try
				{
					int maxRetry = CloudStorage.RETRY_COUNT;
					RetryCounter retryInfo = new RetryCounter(RetryCounter.DEFAULT_DELAY, 1, maxRetry);
					// Each attempt reopens the file and refills the buffer from offset 0,
					// overwriting any partial earlier attempt.
					while (!cancelled)
					{
						try
						{
							InputStream bakStream = cloudStorage.getInputStream(fileName);

							int size = 0;
							try
							{
								while (!cancelled)
								{
									// With the buffer full, one extra byte is read: end of stream
									// means the file fits exactly, and anything else means it is
									// larger than the buffer.
									if (size >= 71303168)
									{
										// A file that fills the buffer exactly ends here
										if (bakStream.read() < 0)
										{
											break;
										}
										throw new SourceStateException("[V3BakSource.CloudSource]" +
										                               " Invalid data size '" + size + "'");
									}

									int len = bakStream.read(buffer, size, 71303168 - size);
									if (len < 0)
									{
										break;
									}

									size += len;
								}
							}
							finally
							{
								bakStream.close();
							}

							// The record's size is the expected length. With no record any
							// downloaded size is accepted, and a short download raises an
							// IOException that goes to the retry handling below.
							BakFileRecord bakInfo = cloud.getBakFileInfo(chunkInfo.getBackupJobId(),
							                                            chunkInfo.getBlockSeq(),
							                                            chunkInfo.getChunkNo());
							if (bakInfo == null || size >= bakInfo.size)
							{
								bufferedSize = size;

								if (retryInfo.getRetryCount() > 0)
								{
									String msg = "Download from '" + fileName + "'" +
									             " successfully in retry #" +
									             + retryInfo.getRetryCount();
									context.logInfo(msg, fileName);
									context.logDebug(msg);
								}
								break;
							}
							else
							{
								throw new IOException("BAK file downloaded size " + size + " doesn't reach expected size " + bakInfo.size);
							}
						}
						catch (IOException th)
						{
							// Missing files, fatal cloud errors and errors caused by data not in
							// GZIP format are not retried, nor is anything after cancellation or
							// once the retry counter is exhausted.
							if (th instanceof FileNotFoundException || th instanceof FatalCloudException ||
							    CloudStorage.isCausedBy(th, UtilException.NotInGZIPFormatException.class))
							{
								throw th;
							}
							else if (cancelled || retryInfo.isExhausted())
							{
								throw th;
							}

							String logMsg = "Failed to download file from " + fileName + ".";
							long delay = retryInfo.getDelay();
							String retryMsg = Messages.getMessage("WILL_RETRY_AFTER", delay / 1000, retryInfo.getRetryCount() + 1 + "/" + maxRetry);
							context.logInfo(logMsg, fileName);

							logMsg += " " + retryMsg + " Error=" + ErrorFormatter.format(th, true);
							context.logDebug(logMsg);

							retryInfo.waitForRetry(this);
						}
					}
				}
				catch (Throwable e)
				{
					// Failures after cancel() are dropped, so a closed source records no error.
					if (!cancelled)
					{
						error = e;
						if (RestoreCacheFlags.sourceDebug)
						{
							e.printStackTrace();
						}
					}
				}

				// Runs on success and failure alike, waking readers blocked in bufferedStream().
				synchronized (lock)
				{
					lock.notifyAll();
				}

				if (RestoreCacheFlags.sourceDebug)
				{
					String msg = error != null ?
							" Error=" + ErrorFormatter.format(error, true) :
							" size=" + bufferedSize;
					context.logElapsed("End download from '" + fileName + "'" + msg,
							time, prefix);
				}
			}
		};
	}

	protected synchronized InputStream openStream(ReadRequest request, String key, boolean retry) throws Throwable
	{
		if (!started)
		{
			downloadThread.start();
			started = true;
		}

		return decryptStream(bufferedStream(request.getOffset(), request.getLength()), request.getCrypto(), key);
	}

	private InputStream bufferedStream(long byteOffset, int byteLength)
		throws Throwable
	{
		if (error != null)
		{
			throw error;
		}
		else if (buffer == null)
		{
			throw new SourceStateException("[V3BakSource.CloudSource.getByteArrayInputStream] abBakBuf = NULL");
		}

		// Waits until the download thread ends; the 5-second timeout rechecks isAlive(), so a
		// notify sent before wait() begins delays a reader by only about 5 seconds.
		while (!cancelled && downloadThread != null && downloadThread.isAlive())
		{
			synchronized (lock)
			{
				lock.wait(5000);
			}
		}

		if (error != null)
		{
			throw error;
		}
		else if (byteOffset + byteLength > bufferedSize)
		{
			throw new ReadException("Cannot read offset=" + byteOffset +
			                        " length=" + byteLength +
			                        " from " + chunkInfo.getBakFileName() +
			                        " of cached size=" + bufferedSize);
		}

		return new ByteArrayInputStream(buffer, (int) byteOffset, byteLength);
	}

	@Override
	public void close()
	{
		// Cancelling first stops the download loops, and join() waits for the thread to exit so it
		// cannot still write into the buffer after the buffer goes back to the pool.
		cancel();

		if (downloadThread != null)
		{
			try
			{
				downloadThread.interrupt();
				downloadThread.join();
			}
			catch (Throwable th)
			{
				th.printStackTrace();
			}

			downloadThread = null;
		}

		if (buffer != null)
		{
			BufferPool.release(buffer);
			buffer = null;
		}
	}
}
