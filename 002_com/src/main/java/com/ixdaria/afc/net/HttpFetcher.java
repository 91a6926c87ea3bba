package com.ixdaria.afc.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Opens HTTP(S) URLs for reading.
 */
public class HttpFetcher
{
	private int timeout = 30000;

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * Opens a GET of the URL.
	 *
	 * @param proxy      the proxy to go through, or null
	 * @param bUseCaches whether cached content may be returned
	 */
	public InputStream openStream(String url, ProxyInfo proxy, boolean bUseCaches) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) (proxy == null ? URI.create(url).toURL().openConnection()
				: URI.create(url).toURL().openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort()))));
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setUseCaches(bUseCaches);
		int code = c.getResponseCode();
		if (code != 200)
		{
			throw new IOException("HTTP " + code + " from " + url);
		}
		return c.getInputStream();
	}
}
