package com.ixdaria.afc.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * Accepts a TLS session when the server's certificate names the host asked for (strict), or any
 * host (not strict).
 */
public class SimpleHostnameVerifier implements HostnameVerifier
{
	private final boolean strict;

	public SimpleHostnameVerifier(boolean strict)
	{
		this.strict = strict;
	}

	@Override
	public boolean verify(String hostname, SSLSession session)
	{
		return !strict || (hostname != null && new DefaultHostnameVerifier().verify(hostname, session));
	}
}
