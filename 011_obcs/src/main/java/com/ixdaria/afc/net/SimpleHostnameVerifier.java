package com.ixdaria.afc.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a TLS session when the host asked for is the peer the session was made with (strict),
 * or any host (not strict).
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
		return !strict || (hostname != null && hostname.equalsIgnoreCase(session.getPeerHost()));
	}
}
