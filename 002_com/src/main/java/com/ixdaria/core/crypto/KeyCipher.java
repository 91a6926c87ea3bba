/*
 * Two static calls form a pair: decrypt undoes encrypt only when given the same transformation,
 * key and IV strings, since both turn key and IV into UTF-8 bytes the same way.
 */
package com.ixdaria.core.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encrypts a key for keeping it in a local table: the given cipher with a key and IV, Base64 out.
 */
public class KeyCipher
{
	public static String encrypt(String sAlgorithm, String sText, String sKey, String sIV) throws Exception
	{
		Cipher c = Cipher.getInstance(sAlgorithm);
		// The key algorithm is the text before the first slash, e.g. "AES/CBC/PKCS5Padding" gives
		// "AES"; key and IV byte lengths must fit that cipher, or init throws.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey.getBytes(StandardCharsets.UTF_8), sAlgorithm.split("/")[0]),
				new IvParameterSpec(sIV.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(c.doFinal(sText.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String sAlgorithm, String sText, String sKey, String sIV) throws Exception
	{
		Cipher c = Cipher.getInstance(sAlgorithm);
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sKey.getBytes(StandardCharsets.UTF_8), sAlgorithm.split("/")[0]),
				new IvParameterSpec(sIV.getBytes(StandardCharsets.UTF_8)));
		return new String(c.doFinal(Base64.getDecoder().decode(sText)), StandardCharsets.UTF_8);
	}
}
