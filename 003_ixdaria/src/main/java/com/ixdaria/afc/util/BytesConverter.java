package com.ixdaria.afc.util;

/**
 * Four-byte big-endian int fields, as framed in parameter lists.
 */
public class BytesConverter
	extends IntByteConverter
{
	/**
	 * Reads the first four bytes, high byte first, as an unsigned value.
	 */
	public static long toInt(byte[] b)
	{
		return ((b[0] & 0xffL) << 24) | ((b[1] & 0xffL) << 16) | ((b[2] & 0xffL) << 8) | (b[3] & 0xffL);
	}
}
