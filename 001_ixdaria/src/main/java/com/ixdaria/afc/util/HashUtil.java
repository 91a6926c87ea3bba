package com.ixdaria.afc.util;

public class HashUtil
{
	/**
	 * Hex SHA-256 of the UTF-8 text; "" for null. Used to log a password without showing it.
	 */
	public static String hash(String text)
	{
		if (text == null)
			return "";
		try
		{
			byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < d.length; i++)
				sb.append(String.format("%02x", d[i] & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
