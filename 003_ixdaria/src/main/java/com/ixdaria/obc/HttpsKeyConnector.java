package com.ixdaria.obc;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * HTTPS connector that presents the client key held in a key store file, and signs in with the
 * account name and password when one is given.
 */
public class HttpsKeyConnector
	extends HttpsConnector
{
	private final String keyFile;

	private final String keyPassword;

	private final String accountName;

	private final String accountPassword;

	public HttpsKeyConnector(String keyFile, String keyPassword, String accountName, String accountPassword,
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
		useKeyStore(keyFile, keyPassword);
		super.prepare(conn);
		if (accountName != null)
			conn.setRequestProperty("Authorization", basicAuth(accountName, accountPassword));
	}
}
