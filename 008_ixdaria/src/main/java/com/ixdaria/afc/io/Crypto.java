package com.ixdaria.afc.io;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

/**
 * How one piece of backup data is stored, from its crypto flags: encrypted (AES-256 in CBC mode,
 * key from the SHA-256 of the encrypting key, the 16-byte IV ahead of the data) and/or compressed
 * (GZIP). Data with neither flag is "plain" and "raw", and is read as it is.
 */
public class Crypto
{
	public static final long ENCRYPTED = 1;
	public static final long COMPRESSED = 2;

	private long flags;
	private String key;

	public void setFlags(long flags)
	{
		this.flags = flags;
	}

	public void setVersion(long version)
	{
		setFlags(version);
	}

	/** The flags as written in a source's crypto text (a number; empty means none). */
	public void init(String spec)
	{
		setFlags(spec == null || spec.trim().isEmpty() ? 0 : Long.parseLong(spec.trim()));
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public boolean isPlain()
	{
		return (flags & ENCRYPTED) == 0;
	}

	public boolean isRaw()
	{
		return (flags & COMPRESSED) == 0;
	}

	public InputStream getDecryptStream(InputStream in, int bufferSize) throws IOException
	{
		InputStream out = in;
		if (!isPlain())
		{
			if (key == null)
				throw new IOException("No encrypting key for encrypted data");
			byte[] iv = new byte[16];
			new DataInputStream(in).readFully(iv);
			try
			{
				byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
				out = new BufferedInputStream(new CipherInputStream(in, c), bufferSize);
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException("Cannot set up decryption", e);
			}
		}
		if (!isRaw())
			out = new GZIPInputStream(out, bufferSize);
		return out;
	}

	public InputStream decrypt(InputStream in, int bufferSize) throws IOException
	{
		return getDecryptStream(in, bufferSize);
	}
}
