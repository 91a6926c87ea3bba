package com.ixdaria.afc.util;

import java.util.Base64;

/** Text helpers of the decrypt listing. */
public class Utility
{
	/** True when the text is non-empty valid Base64 (the form encoded paths are kept in). */
	public static boolean isBase64String(String text)
	{
		if (text == null || text.length() == 0 || text.length() % 4 != 0 || !text.matches("[A-Za-z0-9+/]*={0,2}"))
			return false;
		try
		{
			Base64.getDecoder().decode(text);
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	public static String replace(String s, String from, String to, int max)
	{
		return StringUtil.replace(s, from, to, max);
	}
}
