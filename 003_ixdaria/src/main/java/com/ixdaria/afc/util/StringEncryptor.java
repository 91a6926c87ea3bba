/*
 * Turns text into Base64 AES ciphertext and back, with a key derived from a constant string, so
 * every call of encrypt and decrypt agrees. Each call builds a new cipher and derives the key
 * again; null gives "", and any cipher or Base64 failure comes out as IllegalStateException.
 */
package com.ixdaria.afc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts (the machine details sent with a backup) with AES under a fixed product
 * key, as Base64; decrypt reverses it.
 */
public class StringEncryptor
{
	private static final String KEY_TEXT = "com.ixdaria.afc.util.StringEncryptor";

	private static SecretKeySpec key() throws Exception
	{
		byte[] d = MessageDigest.getInstance("SHA-256").digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8));
		// Only the first 16 of the 32 SHA-256 bytes are kept, making a 128-bit AES key.
		return new SecretKeySpec(d, 0, 16, "AES");
	}

	public static String encrypt(String text)
	{
		if (text == null)
			return "";
		try
		{
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key());
			// PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte text becomes 16 bytes, or
			// 24 Base64 characters.
			return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String text)
	{
		// Empty text counts as null here, while encrypt("") gives one padded block, which still
		// decrypts to "".
		if (text == null || text.length() == 0)
			return "";
		try
		{
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key());
			return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
