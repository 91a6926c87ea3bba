/*
 * Static helpers that write numbers into byte arrays and read them back, in either byte order. All
 * multi-byte puts go through put and all multi-byte gets go through get; the write and read
 * methods only delegate, and their overloads without an order argument use big-endian. Each put
 * returns idx plus the width, so calls chain, as in idx = putInt(a, buf, idx, true) followed by
 * idx = putLong(b, buf, idx, true). Running the same chain with a null buffer first gives the
 * length to allocate. Indexes are not checked, so a write or read past the end throws.
 */
package com.ixdaria.afc.util;

import java.nio.charset.StandardCharsets;

/**
 * Reads and writes numbers in byte arrays in either byte order. The put and write methods return
 * the index after the value, and only measure when the buffer is null.
 */
public class ByteUtil
{
	/**
	 * Private so that no instance is made; every member is static.
	 */
	private ByteUtil()
	{
	}

	public static int putByte(byte v, byte[] buf, int idx)
	{
		if (buf != null)
			buf[idx] = v;
		return idx + 1;
	}

	public static int putBoolean(boolean v, byte[] buf, int idx)
	{
		return putByte((byte) (v ? 1 : 0), buf, idx);
	}

	public static int putShort(short v, byte[] buf, int idx, boolean bigEndian)
	{
		return put(v, 2, buf, idx, bigEndian);
	}

	public static int putInt(int v, byte[] buf, int idx, boolean bigEndian)
	{
		return put(v, 4, buf, idx, bigEndian);
	}

	public static int putLong(long v, byte[] buf, int idx, boolean bigEndian)
	{
		return put(v, 8, buf, idx, bigEndian);
	}

	/**
	 * n is the width in bytes. v is widened to long, so a negative short or int is sign-extended,
	 * but only its low n bytes are written.
	 */
	private static int put(long v, int n, byte[] buf, int idx, boolean bigEndian)
	{
		if (buf != null)
		{
			for (int i = 0; i < n; i++)
			{
				// Big-endian puts the highest of the n bytes at idx: with n = 4, i = 0 takes shift
				// 24, while little-endian starts at shift 0.
				int shift = bigEndian ? (n - 1 - i) * 8 : i * 8;
				// Example: v = 0x01020304 with n = 4 writes 01 02 03 04 big-endian and 04 03 02 01
				// little-endian.
				buf[idx + i] = (byte) (v >>> shift);
			}
		}
		return idx + n;
	}

	private static long get(byte[] buf, int idx, int n, boolean bigEndian)
	{
		long v = 0;
		for (int i = 0; i < n; i++)
		{
			int shift = bigEndian ? (n - 1 - i) * 8 : i * 8;
			// The & 0xFFL stops a negative byte from spreading its sign into the higher bits
			// before it is shifted.
			v |= (buf[idx + i] & 0xFFL) << shift;
		}
		return v;
	}

	public static boolean getBoolean(byte[] buf, int idx)
	{
		// Any non-zero byte reads as true, not only the 1 that putBoolean writes.
		return buf[idx] != 0;
	}

	public static short getShort(byte[] buf, int idx, boolean bigEndian)
	{
		// The value is built unsigned in a long, and the cast keeps its low 16 bits, so the bytes
		// FF FF read back as -1.
		return (short) get(buf, idx, 2, bigEndian);
	}

	public static int getInt(byte[] buf, int idx, boolean bigEndian)
	{
		return (int) get(buf, idx, 4, bigEndian);
	}

	public static long getLong(byte[] buf, int idx, boolean bigEndian)
	{
		return get(buf, idx, 8, bigEndian);
	}

	public static int writeByte(byte v, byte[] buf, int idx)
	{
		return putByte(v, buf, idx);
	}

	public static int writeBoolean(boolean v, byte[] buf, int idx)
	{
		return putBoolean(v, buf, idx);
	}

	public static int writeShort(short v, byte[] buf, int idx, boolean bigEndian)
	{
		return putShort(v, buf, idx, bigEndian);
	}

	public static int writeInt(int v, byte[] buf, int idx, boolean bigEndian)
	{
		return putInt(v, buf, idx, bigEndian);
	}

	public static int writeInt(int v, byte[] buf, int idx)
	{
		return putInt(v, buf, idx, true);
	}

	public static int writeLong(long v, byte[] buf, int idx, boolean bigEndian)
	{
		return putLong(v, buf, idx, bigEndian);
	}

	public static int writeLong(long v, byte[] buf, int idx)
	{
		return putLong(v, buf, idx, true);
	}

	public static boolean readBoolean(byte[] buf, int idx)
	{
		return getBoolean(buf, idx);
	}

	public static short readShort(byte[] buf, int idx, boolean bigEndian)
	{
		return getShort(buf, idx, bigEndian);
	}

	public static int readInt(byte[] buf, int idx, boolean bigEndian)
	{
		return getInt(buf, idx, bigEndian);
	}

	public static int readInt(byte[] buf, int idx)
	{
		return getInt(buf, idx, true);
	}

	public static long readLong(byte[] buf, int idx, boolean bigEndian)
	{
		return getLong(buf, idx, bigEndian);
	}

	public static long readLong(byte[] buf, int idx)
	{
		return getLong(buf, idx, true);
	}

	/** Four bytes, high byte first. */
	public static byte[] intToBytes(int v)
	{
		byte[] b = new byte[4];
		putInt(v, b, 0, true);
		return b;
	}

	/** Eight bytes, high byte first. */
	public static byte[] toBytes(long v)
	{
		byte[] b = new byte[8];
		putLong(v, b, 0, true);
		return b;
	}

	public static byte[] toBytes(String s)
	{
		// A null string gives an empty array instead of an exception.
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}
}
