/*
 * Implements X509TrustManager by passing every check to the first X509 manager of the JVM's
 * default TrustManagerFactory. That manager is found once, in the constructor, and is then used
 * for both client and server certificate chains.
 */
package com.ixdaria.afc.cloud;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Checks the certificates of the servers the program connects to against the JVM's trusted
 * certificates.
 */
public class ServerTrustManager implements X509TrustManager
{
	private final X509TrustManager delegate;

	public ServerTrustManager()
	{
		X509TrustManager tm = null;
		try
		{
			TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the JVM's default certificate store.
			f.init((KeyStore) null);
			for (TrustManager t : f.getTrustManagers())
			{
				if (t instanceof X509TrustManager)
				{
					tm = (X509TrustManager) t;
					// The first X509 manager found is used, and any later ones are ignored.
					break;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while setting up the factory is rethrown unchecked, so the constructor
			// itself fails.
			throw new IllegalStateException("No default trust manager", e);
		}
		delegate = tm;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		// All three methods forward their arguments and results unchanged.
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		delegate.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return delegate.getAcceptedIssuers();
	}
}
