package com.ixdaria.ani.util;

import java.util.Base64;

/**
 * Base64 text for binary data kept in XML attributes and lists. Decoding ignores line breaks and
 * spaces.
 */
public class AniUtil
{
	public static String encode(byte[] data)
	{
		return data == null ? "" : Base64.getEncoder().encodeToString(data);
	}

	public static String encodeBytes(byte[] data)
	{
		return encode(data);
	}

	public static String encodeToString(byte[] data)
	{
		return encode(data);
	}

	public static String encodeBase64(byte[] data)
	{
		return encode(data);
	}

	public static String toText(byte[] data)
	{
		return encode(data);
	}

	public static byte[] decode(String text)
	{
		return text == null ? new byte[0] : Base64.getMimeDecoder().decode(text);
	}

	public static byte[] decodeBytes(String text)
	{
		return decode(text);
	}

	public static byte[] decodeBase64(String text)
	{
		return decode(text);
	}

	public static byte[] toBytes(String text)
	{
		return decode(text);
	}

	public static byte[] fromText(String text)
	{
		return decode(text);
	}
}
