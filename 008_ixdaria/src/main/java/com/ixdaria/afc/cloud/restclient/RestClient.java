/*
 * Opens an HttpURLConnection for a URL with this client's timeouts and caching turned off; the
 * request object then sets the method, the headers and the body.
 */
package com.ixdaria.afc.cloud.restclient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Opens the HTTP connections of the requests that a RestService sends.
 */
public class RestClient
{
	private int connectTimeout;

	private int readTimeout;

	public RestClient()
	{
		// Default timeouts in milliseconds: 30 s to connect and 5 min between reads.
		this(30000, 300000);
	}

	public RestClient(int connectTimeout, int readTimeout)
	{
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public HttpURLConnection openConnection(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setUseCaches(false);
		return conn;
	}
}
