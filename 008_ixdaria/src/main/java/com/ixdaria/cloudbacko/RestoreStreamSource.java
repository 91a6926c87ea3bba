/*
 * Reads one request's bytes into a caller's buffer, under this source's lock, through a stream
 * each subclass opens. Before opening and between reads it checks that the restore is still
 * running, cancelling the source if not. Any failure asks the KeySourceProvider for a retry path;
 * if one is given, it switches key source and reopens with retry set, otherwise it throws
 * SourceOpenException. decryptStream() is the shared helper that subclasses use to wrap raw data.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.io.Crypto;
import com.ixdaria.ani.util.UtilException;
import com.ixdaria.obx.core.action.ActionException;
import com.ixdaria.obx.core.restore.file.KeySource;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.io.IOException;
import java.io.InputStream;

public abstract class RestoreStreamSource
	extends RestoreSource
{
	protected CloudFileSystem cloud;
	private KeySourceProvider fileProvider;
	protected RestoreLogger context;

	protected RestoreStreamSource(CloudFileSystem cloud, KeySourceProvider fileProvider, RestoreLogger context)
	{
		this.cloud = cloud;
		this.fileProvider = fileProvider;
		this.context = context;
	}

	/**
	 * Returns the bytes read into buffer from index scanner on, at most
	 * request.getOriginalLength(); a stream that ends early gives a smaller count, such as 3000 of
	 * 4096.
	 */
	public int read(ReadRequest request, byte[] buffer, int scanner)
		throws UtilException.NotInGZIPFormatException, SourceOpenException, ActionException
	{
		synchronized (this)
		{
			boolean retry = false;
			for (KeySource desFile = fileProvider.getKeySource(); ; )
			{
				try
				{
					if (!context.isRunning())
					{
						cancel();
						throw new InterruptedException("Interrupted");
					}

					InputStream cryptInputStream = openStream(request, desFile.getKey(), retry);

					int readSize = request.getOriginalLength();
					int totalSize = 0;

					while (totalSize < readSize)
					{
						if (!context.isRunning())
						{
							cancel();
							throw new InterruptedException("Interrupted");
						}

						int size = cryptInputStream.read(buffer, scanner + totalSize, readSize - totalSize);
						if (size < 0)
						{
							break;
						}
						else
						{
							totalSize += size;
						}
					}

					return totalSize;
				}
				catch (Throwable th)
				{
					// retry with another key source if the provider offers one
					String newPath = fileProvider.getRetryPath(th, null);
					// A null or empty retry path ends the retries, so the cancellation
					// InterruptedException also becomes SourceOpenException unless the provider
					// supplies a path.
					if (newPath != null && !"".equals(newPath))
					{
						desFile = fileProvider.switchKeySource(newPath, desFile);
						retry = true;
					}
					else
					{
						throw new SourceOpenException("Fail to read from source", th);
					}
				}
			}
		}
	}

	protected abstract InputStream openStream(ReadRequest request, String key, boolean retry)
		throws Throwable;

	protected static InputStream decryptStream(InputStream cryptInputStream, long lCryptoVer, String sKey)
		throws IOException, InterruptedException
	{
		Crypto crypto = new Crypto();
		crypto.setVersion(lCryptoVer);
		// The key is set only when given, so a null key leaves Crypto with just its version.
		if (sKey != null)
		{
			crypto.setKey(sKey);
		}

		return crypto.getDecryptStream(cryptInputStream, 65536);
	}
}
