/*
 * Reads a BAK file held on local storage. The constructor opens it read-only with RandomAccessFile
 * and records its length. Each request, under this source's lock, seeks to its offset, reads
 * exactly its length into a reused pooled buffer, adds the bytes to the storage's traffic counter
 * and is wrapped in decryption. close() closes the file and returns the buffer.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.cloud.TrafficCounter;
import com.ixdaria.afc.cloud.local.LocalStorage;
import com.ixdaria.afc.io.buffer.BufferPool;
import com.ixdaria.afc.util.MathUtil;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class V3LocalFileSource
	extends BakSource
{
	private RandomAccessFile file;
	private long fileLength;

	private TrafficCounter counter;
	private byte[] cacheBuffer = null;

	protected V3LocalFileSource(CloudFileSystem cloud, LocalStorage cloudStorage,
	                            KeySourceProvider fileProvider,
	                            RestoreFileChunk chunkInfo,
	                            QueryChunkBlockInfoSql iteratorFactory,
	                            RestoreLogger context)
		throws IOException
	{
		super(cloud, fileProvider, chunkInfo, iteratorFactory, context);

		String fullName = cloudStorage.getFullPath("", chunkInfo.getBakFileName());

		this.file = new RandomAccessFile(fullName, "r");
		this.fileLength = file.length();
		this.counter = cloudStorage.getTrafficCounter();
	}

	@Override
	protected InputStream openStream(ReadRequest request, String key, boolean retry)
		throws ReadException, IOException, InterruptedException
	{
		return decryptStream(readRange(request.getOffset(), request.getLength()), request.getCrypto(), key);
	}

	private InputStream readRange(long offset, int length)
		throws ReadException, IOException
	{
		synchronized (this)
		{
			if (file == null)
			{
				throw new SourceStateException("[V3BakSource.LocalSource.read] raf = NULL");
			}
			else if (offset >= fileLength)
			{
				throw new ReadException("Invalid read position '" + offset + "' (" + fileLength + ")");
			}
			else if (offset + length > fileLength)
			{
				throw new ReadException("Exceed file size '" + (offset + length) + "' (" + fileLength + ")");
			}

			// The buffer is kept between reads and replaced by a larger one only when a request
			// does not fit.
			if (cacheBuffer != null && length > cacheBuffer.length)
			{
				BufferPool.release(cacheBuffer);
				cacheBuffer = null;
			}
			if (cacheBuffer == null)
			{
				cacheBuffer = BufferPool.allocate(bufferSizeFor(length));
			}

			file.seek(offset);

			// A single read call must return the full length; any shorter count fails, after the
			// bytes read have been counted.
			int size = file.read(cacheBuffer, 0, length);
			if (size > 0 && counter != null)
			{
				counter.addRead(size);
			}

			if (size != length)
			{
				throw new ReadException("Invalid read size '" + size + "' (" + length + ")");
			}

			return new ByteArrayInputStream(cacheBuffer, 0, length);
		}
	}

	@Override
	public void close()
		throws IOException
	{
		synchronized (this)
		{
			if (file != null)
			{
				file.close();
				file = null;
			}
		}

		if (cacheBuffer != null)
		{
			BufferPool.release(cacheBuffer);
			cacheBuffer = null;
		}
	}

	/**
	 * Accepts sizes from 1 to 33554432; anything else, such as a zero-length request, throws
	 * ReadException.
	 */
	private int bufferSizeFor(int size)
		throws ReadException
	{
		// At least 64KB; otherwise the next power of two, or three quarters of it if that is enough

		if (size > 0 && size <= 33554432)
		{
			if (size <= 64 * 1024)
			{
				return 64 * 1024;
			}

			// With power from MathUtil.log2, ceil is that power of two and floor is three quarters
			// of it; if power is 17, a size of 100,000 exceeds floor 98304 and gets 131072, while
			// 90,000 gets 98304.
			int power = MathUtil.log2(size, true);
			int ceil = 1 << power;
			int quarter = ceil >> 2;
			int floor = ceil - quarter;

			return (size > floor) ? ceil : floor;
		}
		else
		{
			throw new ReadException("Invalid chunk size: " + size);
		}
	}
}
