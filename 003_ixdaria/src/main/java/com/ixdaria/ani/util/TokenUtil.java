package com.ixdaria.ani.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Compares session tokens in constant time; a missing token never matches. */
public class TokenUtil
{
	public static boolean matches(String expected, String given)
	{
		if (expected == null || given == null || expected.length() == 0)
			return false;
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8));
	}
}
