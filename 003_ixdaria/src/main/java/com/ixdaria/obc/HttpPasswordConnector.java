package com.ixdaria.obc;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * HTTP connector that signs in to the web server with a user name and password (basic
 * authentication).
 */
public class HttpPasswordConnector
	extends HttpConnector
{
	private final String username;

	private final String password;

	public HttpPasswordConnector(String username, String password, int timeout, String proxyHost, String proxyPort)
	{
		super(proxyHost, proxyPort, timeout);
		this.username = username;
		this.password = password;
	}

	protected void prepare(HttpURLConnection conn) throws IOException
	{
		super.prepare(conn);
		conn.setRequestProperty("Authorization", basicAuth(username, password));
	}
}
