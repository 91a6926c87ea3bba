/*
 * Wraps the socket factory of its own TLS SSLContext, built from the given key and trust managers,
 * and forwards each SSLSocketFactory call to it unchanged. The context is made once in the
 * constructor, so every socket from one instance uses the same managers. Passing null arrays
 * leaves the JSSE defaults for that side.
 */
package com.ixdaria.afc.net;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * An SSL socket factory over a TLS context with the given key and trust managers (null = the
 * defaults), which the services install for their HTTPS connections.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory
{
	private final SSLSocketFactory delegate;

	public CustomSSLSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException
	{
		// Asks for the generic TLS protocol; the provider decides which versions it allows.
		SSLContext ctx = SSLContext.getInstance("TLS");
		// A null SecureRandom lets JSSE pick its default random source.
		ctx.init(keyManagers, trustManagers, null);
		delegate = ctx.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

	/**
	 * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
	 * socket also closes s.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		return delegate.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return delegate.createSocket(address, port, localAddress, localPort);
	}
}
