package com.ixdaria.obcs;

/**
 * Big-endian int framing of the request parameters.
 */
public class ByteUtil
{
	public static byte[] intToBytes(int v)
	{
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static int putInt(int v, byte[] buf, int idx)
	{
		System.arraycopy(intToBytes(v), 0, buf, idx, 4);
		return 4;
	}
}
