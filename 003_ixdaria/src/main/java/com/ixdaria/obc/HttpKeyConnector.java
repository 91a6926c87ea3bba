package com.ixdaria.obc;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Plain HTTP form of {@link HttpsKeyConnector}: without TLS there is no key to present, so
 * only the account name and password are sent, when one is given.
 */
public class HttpKeyConnector
	extends HttpConnector
{
	private final String keyFile;

	private final String keyPassword;

	private final String accountName;

	private final String accountPassword;

	public HttpKeyConnector(String keyFile, String keyPassword, String accountName, String accountPassword,
			int timeout, String proxyHost, String proxyPort)
	{
		super(proxyHost, proxyPort, timeout);
		this.keyFile = keyFile;
		this.keyPassword = keyPassword;
		this.accountName = accountName;
		this.accountPassword = accountPassword;
	}

	protected void prepare(HttpURLConnection conn) throws IOException
	{
		super.prepare(conn);
		if (accountName != null)
			conn.setRequestProperty("Authorization", basicAuth(accountName, accountPassword));
	}
}
