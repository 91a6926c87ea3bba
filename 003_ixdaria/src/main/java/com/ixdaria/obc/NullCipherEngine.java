/*
 * Implements a pass-through cipher that ignores mode, padding, keys and parameters. The block size
 * is 1, the output size equals the input length, and both update forms copy the bytes unchanged.
 */
package com.ixdaria.obc;

import java.security.Key;

/**
 * Null cipher engine. Copies the input to the output
 * without any modification.
 */
class NullCipherEngine extends CipherSpiBase
{
	@Override
	protected void setMode(String mode)
	{
	}

	@Override
	protected void setPadding(String padding)
	{
	}

	@Override
	protected int getBlockSize()
	{
		return 1;
	}

	@Override
	protected int getOutputSize(int inputLen)
	{
		return inputLen;
	}

	@Override
	protected void init(int opmode, Key key, CipherParamSpec spec)
	{
	}

	@Override
	protected void init(int opmode, Key key, CipherParams params, CipherParamSpec spec)
	{
	}

	@Override
	protected int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws OutputBufferException
	{
		if (input == null)
		{
			return 0;
		}

		// For example, a 10-byte output buffer at offset 4 holds at most 6 bytes, so a longer
		// input throws OutputBufferException.
		if ( (output.length - outputOffset) < inputLen)
		{
			throw new OutputBufferException("output buffer to short for NullCipher");
		}
		System.arraycopy(input, inputOffset, output, outputOffset, inputLen);
		return inputLen;
	}

	@Override
	protected byte[] update(byte[] input, int inputOffset, int inputLen)
	{
		// A null input gives an empty array rather than null.
		if (input == null)
		{
			return new byte[0];
		}
		else
		{
			byte[] output = new byte[inputLen];
			System.arraycopy(input, inputOffset, output, 0, inputLen);
			return output;
		}
	}
}
