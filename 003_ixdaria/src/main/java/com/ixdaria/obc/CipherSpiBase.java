package com.ixdaria.obc;

import java.security.Key;

/**
 * The engine behind a CipherWrapper: the work that the wrapper hands on.
 */
abstract class CipherSpiBase
{
	protected abstract void setMode(String mode);

	protected abstract void setPadding(String padding);

	protected abstract int getBlockSize();

	protected abstract int getOutputSize(int inputLen);

	protected abstract void init(int opmode, Key key, CipherParamSpec spec) throws CryptoInitException;

	protected abstract void init(int opmode, Key key, CipherParams params, CipherParamSpec spec) throws CryptoInitException;

	protected abstract int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws OutputBufferException;

	protected abstract byte[] update(byte[] input, int inputOffset, int inputLen);

	/**
	 * Ends the data. An engine without padding or buffering has nothing left.
	 */
	protected byte[] doFinal() throws CryptoException
	{
		return new byte[0];
	}
}
