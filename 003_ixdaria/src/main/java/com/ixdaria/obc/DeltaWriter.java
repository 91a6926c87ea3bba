package com.ixdaria.obc;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Writes the checksum file of a file's data, from which a later delta of the file is made:
 * CHECKSUM_MAGIC, the block size, then per block its length, weak rolling checksum and MD5.
 * The data is given in order through write(); finish() ends the last (short) block.
 */
public class DeltaWriter
{
	public static final int CHECKSUM_MAGIC = 0x43484B31;

	private final int blockSize;
	private final DataOutputStream out;
	private final byte[] block;
	private int filled = 0;
	private boolean headerWritten = false;
	private boolean finished = false;
	private final MessageDigest md5;

	public DeltaWriter(int blockSize, DataOutputStream out)
	{
		this.blockSize = blockSize > 0 ? blockSize : 4096;
		this.out = out;
		this.block = new byte[this.blockSize];
		this.md5 = newMd5();
	}

	static MessageDigest newMd5()
	{
		try
		{
			return MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public int getBlockSize()
	{
		return blockSize;
	}

	/**
	 * The weak checksum of rsync: a = sum of the bytes, b = sum of (len - i) * byte, both mod 2^16.
	 */
	public static int weakChecksum(byte[] buf, int off, int len)
	{
		int a = 0;
		int b = 0;
		for (int i = 0; i < len; i++)
		{
			int v = buf[off + i] & 0xff;
			a += v;
			b += (len - i) * v;
		}
		return ((b & 0xffff) << 16) | (a & 0xffff);
	}

	/**
	 * Moves a weak checksum of len bytes one byte on: out leaves the window, in enters it.
	 */
	public static int rollChecksum(int weak, int len, byte out, byte in)
	{
		int a = weak & 0xffff;
		int b = (weak >>> 16) & 0xffff;
		a = (a - (out & 0xff) + (in & 0xff)) & 0xffff;
		b = (b - len * (out & 0xff) + a) & 0xffff;
		return (b << 16) | a;
	}

	private void writeHeader() throws IOException
	{
		if (!headerWritten)
		{
			out.writeInt(CHECKSUM_MAGIC);
			out.writeInt(blockSize);
			headerWritten = true;
		}
	}

	public void write(byte[] buf, int off, int len) throws IOException
	{
		writeHeader();
		while (len > 0)
		{
			int n = Math.min(len, blockSize - filled);
			System.arraycopy(buf, off, block, filled, n);
			filled += n;
			off += n;
			len -= n;
			if (filled == blockSize)
			{
				writeBlock();
			}
		}
	}

	private void writeBlock() throws IOException
	{
		out.writeInt(filled);
		out.writeInt(weakChecksum(block, 0, filled));
		md5.reset();
		md5.update(block, 0, filled);
		out.write(md5.digest());
		filled = 0;
	}

	/**
	 * Writes the last, short block (if any) and flushes.
	 */
	public void finish() throws IOException
	{
		if (finished)
		{
			return;
		}
		finished = true;
		writeHeader();
		if (filled > 0)
		{
			writeBlock();
		}
		out.flush();
	}
}
