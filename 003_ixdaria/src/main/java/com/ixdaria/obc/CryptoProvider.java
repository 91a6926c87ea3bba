package com.ixdaria.obc;

import java.security.Provider;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The security provider registered by CryptoSettings under the name "BC": it serves the
 * algorithms of the Bouncy Castle provider (Twofish, Blowfish, DESede, AES, IDEA in ECB or CBC).
 */
public class CryptoProvider extends Provider
{
	public CryptoProvider()
	{
		super("BC", "1.0", "Ciphers of the Bouncy Castle provider");
		putAll(new BouncyCastleProvider());
	}
}
