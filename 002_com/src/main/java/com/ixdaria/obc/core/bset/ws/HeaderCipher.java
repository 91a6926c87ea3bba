/*
 * Encrypts and decrypts strings with AES-GCM under a key taken from a key name, and returns them
 * as text. encrypt outputs Base64 of the nonce followed by the ciphertext with its tag; decrypt
 * splits that layout back apart, so the two must stay in step.
 */
package com.ixdaria.obc.core.bset.ws;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * Encrypts the header fields of the job channel's websocket handshake: AES-GCM with a key derived
 * (SHA-256) from the named header key, a random 12-byte nonce in front, Base64 out.
 */
public class HeaderCipher
{
	private static final SecureRandom random = new SecureRandom();

	private static SecretKeySpec key(String sKeyName) throws Exception
	{
		byte[] k = MessageDigest.getInstance("SHA-256").digest(sKeyName.getBytes(StandardCharsets.UTF_8));
		// The first 16 of the 32 digest bytes give an AES-128 key; a given name always yields the
		// same key.
		return new SecretKeySpec(Arrays.copyOf(k, 16), "AES");
	}

	public static String encrypt(String sKeyName, String sValue)
	{
		try
		{
			byte[] iv = new byte[12];
			// A fresh nonce per call, so the same value encrypts to different text each time.
			random.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, key(sKeyName), new GCMParameterSpec(128, iv));
			// A null value is encrypted as an empty string, so it decrypts to "" rather than null.
			byte[] enc = c.doFinal((sValue == null ? "" : sValue).getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			return Base64.getEncoder().encodeToString(out);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Header encryption failed", e);
		}
	}

	public static String decrypt(String sKeyName, String sValue)
	{
		try
		{
			byte[] in = Base64.getDecoder().decode(sValue);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			// The first 12 bytes are the nonce; a wrong key, altered text or too short an input
			// fails the tag check and becomes an IllegalArgumentException.
			c.init(Cipher.DECRYPT_MODE, key(sKeyName), new GCMParameterSpec(128, in, 0, 12));
			return new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Header decryption failed", e);
		}
	}
}
