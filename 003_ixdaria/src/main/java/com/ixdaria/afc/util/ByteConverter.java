package com.ixdaria.afc.util;

/** Four-byte int fields in either byte order; see IntByteConverter. */
public class ByteConverter
	extends IntByteConverter
{
	public static byte[] intToBytes(int value, boolean bigEndian)
	{
		return toBytesInOrder(value, bigEndian);
	}

	public static int bytesToInt(byte[] buf, int offset, boolean bigEndian)
	{
		return ByteUtil.getInt(buf, offset, bigEndian);
	}
}
