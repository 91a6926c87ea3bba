package com.ixdaria.obc;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Reads a file's data as it is stored: compressed with the named compression ("" for none), then
 * encrypted with the cipher (null for none). Keeps the checksums and counts of what it read and gave.
 */
public class CipherInputStream extends InputStream implements EncryptedStream
{
	private final long totalSize;
	private final CRC32 inputCrc = new CRC32();
	private final CRC32 outputCrc = new CRC32();
	private long inputBytes = 0;
	private long outputBytes = 0;
	private InputStream encoded;

	public CipherInputStream(InputStream in, CipherWrapper cipher, long totalSize, String compression)
	{
		this(totalSize);
		InputStream s = countInput(in);
		if (compression != null && !"".equals(compression))
		{
			s = new CompressingInputStream(s, new CRC32(), "GzipBestSpeedCompression".equals(compression));
		}
		setEncoded(cipher == null ? s : new CipherStream(s, cipher));
	}

	/** For subclasses that build their own encoding: they then call setEncoded. */
	protected CipherInputStream(long totalSize)
	{
		this.totalSize = totalSize;
	}

	protected void setEncoded(InputStream encoded)
	{
		this.encoded = encoded;
	}

	/** Wraps the input so that what is read from it is counted and checksummed. */
	protected InputStream countInput(InputStream in)
	{
		return new FilterInputStream(in)
		{
			public int read() throws IOException
			{
				int b = super.read();
				if (b >= 0)
				{
					inputCrc.update(b);
					inputBytes++;
				}
				return b;
			}

			public int read(byte[] b, int off, int len) throws IOException
			{
				int n = super.read(b, off, len);
				if (n > 0)
				{
					inputCrc.update(b, off, n);
					inputBytes += n;
				}
				return n;
			}
		};
	}

	public int read() throws IOException
	{
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n <= 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] buf, int offset, int len) throws IOException
	{
		int n = encoded.read(buf, offset, len);
		if (n > 0)
		{
			outputCrc.update(buf, offset, n);
			outputBytes += n;
		}
		return n;
	}

	public int read(byte[] buf) throws IOException
	{
		return read(buf, 0, buf.length);
	}

	public int percentComplete()
	{
		if (totalSize <= 0L)
			return 100;
		return (int) Math.min(100L, 100L * inputBytes / totalSize);
	}

	public long bytesRead()
	{
		return outputBytes;
	}

	public long getChecksum()
	{
		return outputCrc.getValue();
	}

	public long getCompressedChecksum()
	{
		return inputCrc.getValue();
	}

	public long getCompressedBytes()
	{
		return inputBytes;
	}

	public void close() throws IOException
	{
		encoded.close();
	}
}
