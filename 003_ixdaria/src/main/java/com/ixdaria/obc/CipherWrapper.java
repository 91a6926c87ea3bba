package com.ixdaria.obc;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A cipher of a transformation "algorithm/mode/padding". It runs either its own engine (e.g. the
 * NullCipherEngine) or a cipher of a registered provider (getInstance).
 */
public class CipherWrapper
{
	private final CipherSpiBase engine;
	private final Cipher cipher;
	private final Provider provider;
	private final String transformation;

	protected CipherWrapper(CipherSpiBase engine, Provider provider, String transformation)
	{
		this.engine = engine;
		this.cipher = null;
		this.provider = provider;
		this.transformation = transformation;
	}

	private CipherWrapper(Cipher cipher, String transformation)
	{
		this.engine = null;
		this.cipher = cipher;
		this.provider = cipher.getProvider();
		this.transformation = transformation;
	}

	public static CipherWrapper getInstance(String transformation, String provider) throws NoSuchAlgorithmException, CryptoException
	{
		try
		{
			return new CipherWrapper(Cipher.getInstance(transformation, provider), transformation);
		}
		catch (NoSuchProviderException e)
		{
			throw new CryptoException("Provider " + provider + " not found", e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new CryptoException("Padding of " + transformation + " not supported", e);
		}
	}

	public String getAlgorithm()
	{
		return transformation;
	}

	public Provider getProvider()
	{
		return provider;
	}

	public int getBlockSize()
	{
		return cipher != null ? cipher.getBlockSize() : engine.getBlockSize();
	}

	public void init(int opmode, KeyParam key) throws InvalidKeyException, CryptoInitException
	{
		if (cipher != null)
		{
			cipher.init(opmode, key);
		}
		else
		{
			engine.init(opmode, key, null);
		}
	}

	/**
	 * Initialises with an IV. A cipher in ECB mode takes no IV, so it is left out there.
	 */
	public void init(int opmode, KeyParam key, IvParam iv) throws InvalidKeyException, CryptoInitException
	{
		if (cipher == null)
		{
			engine.init(opmode, key, iv);
			return;
		}
		if (isEcb())
		{
			cipher.init(opmode, key);
			return;
		}
		try
		{
			cipher.init(opmode, key, iv);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new CryptoInitException("Invalid IV for " + transformation, e);
		}
	}

	private boolean isEcb()
	{
		String[] parts = transformation.split("/");
		return parts.length < 2 || "ECB".equalsIgnoreCase(parts[1]);
	}

	/**
	 * Processes len bytes of input; returns what the cipher has ready (may be empty).
	 */
	public byte[] update(byte[] input, int offset, int len)
	{
		byte[] out = cipher != null ? cipher.update(input, offset, len) : engine.update(input, offset, len);
		return out == null ? new byte[0] : out;
	}

	/**
	 * Ends the data: returns the last block(s) with padding added or removed.
	 */
	public byte[] doFinal() throws CryptoException
	{
		if (cipher == null)
		{
			return engine.doFinal();
		}
		try
		{
			return cipher.doFinal();
		}
		catch (IllegalBlockSizeException | BadPaddingException e)
		{
			throw new CryptoException("Decryption failed: " + e.getMessage(), e);
		}
	}
}
