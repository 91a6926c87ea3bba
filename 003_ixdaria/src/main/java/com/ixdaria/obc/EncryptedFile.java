package com.ixdaria.obc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A backup file in the "alternate" (random access) form, after its header: the data in chunks of
 * CHUNK_SIZE bytes, each stored as its plain length, its stored length and the stored bytes. A chunk
 * is compressed on its own and encrypted with the cipher of the key and of its plain offset
 * (CryptoSettings.createEncryptor(key, offset)), so any chunk can be read without the ones before.
 */
public class EncryptedFile
{
	public static final int CHUNK_SIZE = 65536;

	private final RandomAccessFile file;
	private final long headerSize;
	private final CryptoSettings settings;
	/** per chunk: plain offset, file position of its bytes, plain length, stored length */
	private List<long[]> chunks = null;
	private long dataLength = 0L;
	private int cachedChunk = -1;
	private byte[] cachedData = null;

	public EncryptedFile(String path, long headerSize, CryptoSettings settings) throws IOException
	{
		this.file = new RandomAccessFile(path, "r");
		this.headerSize = headerSize;
		this.settings = settings;
	}

	/** Length of the plain data. */
	public long getDataLength() throws IOException
	{
		index();
		return dataLength;
	}

	private void index() throws IOException
	{
		if (chunks != null)
		{
			return;
		}
		List<long[]> l = new ArrayList<long[]>();
		long pos = headerSize;
		long plainOffset = 0L;
		long end = file.length();
		while (pos < end)
		{
			file.seek(pos);
			int plainLen = file.readInt();
			int storedLen = file.readInt();
			if (plainLen < 0 || plainLen > CHUNK_SIZE || storedLen < 0 || pos + 8 + storedLen > end)
			{
				throw new IOException("Broken chunk at " + pos + " of encrypted file");
			}
			l.add(new long[] { plainOffset, pos + 8, plainLen, storedLen });
			plainOffset += plainLen;
			pos += 8 + storedLen;
		}
		chunks = l;
		dataLength = plainOffset;
	}

	/**
	 * Reads up to len bytes of plain data from position pos; -1 at the end of the data.
	 */
	public int read(long pos, byte[] buf, int off, int len) throws IOException
	{
		index();
		if (pos >= dataLength)
		{
			return -1;
		}
		int i = (int) (pos / CHUNK_SIZE);
		while (i > 0 && chunks.get(i)[0] > pos)
			i--;
		while (i < chunks.size() - 1 && chunks.get(i)[0] + chunks.get(i)[2] <= pos)
			i++;
		if (i != cachedChunk)
		{
			long[] c = chunks.get(i);
			byte[] stored = new byte[(int) c[3]];
			file.seek(c[1]);
			file.readFully(stored);
			cachedData = decodeChunk(settings, stored, (int) c[2], c[0]);
			cachedChunk = i;
		}
		int from = (int) (pos - chunks.get(i)[0]);
		int n = Math.min(len, cachedData.length - from);
		System.arraycopy(cachedData, from, buf, off, n);
		return n;
	}

	public void close() throws IOException
	{
		file.close();
	}

	/** Compresses and encrypts one chunk of plain data that starts at plain offset. */
	static byte[] encodeChunk(CryptoSettings s, byte[] plain, int len, long offset) throws IOException
	{
		byte[] data;
		if (!s.isNoCompression())
		{
			final int level = "GzipBestSpeedCompression".equals(s.getCompression()) ? Deflater.BEST_SPEED : Deflater.DEFAULT_COMPRESSION;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(len / 2 + 64);
			GZIPOutputStream gz = new GZIPOutputStream(bos)
			{
				{
					def.setLevel(level);
				}
			};
			gz.write(plain, 0, len);
			gz.close();
			data = bos.toByteArray();
		}
		else
		{
			data = java.util.Arrays.copyOf(plain, len);
		}
		if (!s.isNoCipher())
		{
			try
			{
				CipherWrapper c = s.createEncryptor(s.getKey(), offset);
				byte[] a = c.update(data, 0, data.length);
				byte[] b = c.doFinal();
				data = java.util.Arrays.copyOf(a, a.length + b.length);
				System.arraycopy(b, 0, data, a.length, b.length);
			}
			catch (Exception e)
			{
				throw new IOException("Cannot encrypt: " + e.getMessage(), e);
			}
		}
		return data;
	}

	/** Decrypts and uncompresses one chunk; a wrong key or broken data fails with IOException. */
	static byte[] decodeChunk(CryptoSettings s, byte[] stored, int plainLen, long offset) throws IOException
	{
		byte[] data = stored;
		if (!s.isNoCipher())
		{
			try
			{
				CipherWrapper c = s.createDecryptor(s.getKey(), offset);
				byte[] a = c.update(data, 0, data.length);
				byte[] b = c.doFinal();
				data = java.util.Arrays.copyOf(a, a.length + b.length);
				System.arraycopy(b, 0, data, a.length, b.length);
			}
			catch (Exception e)
			{
				throw new IOException("Cannot decrypt (wrong key?): " + e.getMessage(), e);
			}
		}
		if (!s.isNoCompression())
		{
			try
			{
				InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
				byte[] plain = new byte[plainLen];
				new DataInputStream(in).readFully(plain);
				if (in.read() != -1)
				{
					throw new IOException("Chunk longer than " + plainLen);
				}
				data = plain;
			}
			catch (EOFException e)
			{
				throw new IOException("Chunk shorter than " + plainLen, e);
			}
			catch (IOException e)
			{
				throw new IOException("Cannot decode (wrong key?): " + e.getMessage(), e);
			}
		}
		if (data.length != plainLen)
		{
			throw new IOException("Chunk of " + data.length + " bytes where " + plainLen + " were stored");
		}
		return data;
	}
}
