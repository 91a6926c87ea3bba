package com.ixdaria.obc;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * HTTPS connector that presents the client certificate held in a key store file, and signs in with the
 * account name and password when one is given.
 */
public class HttpsCertificateConnector
	extends HttpsConnector
{
	private final String certificateFile;

	private final String certificatePassword;

	private final String accountName;

	private final String accountPassword;

	public HttpsCertificateConnector(String certificateFile, String certificatePassword, String accountName, String accountPassword,
			int timeout, String proxyHost, String proxyPort)
	{
		super(proxyHost, proxyPort, timeout);
		this.certificateFile = certificateFile;
		this.certificatePassword = certificatePassword;
		this.accountName = accountName;
		this.accountPassword = accountPassword;
	}

	protected void prepare(HttpURLConnection conn) throws IOException
	{
		useKeyStore(certificateFile, certificatePassword);
		super.prepare(conn);
		if (accountName != null)
			conn.setRequestProperty("Authorization", basicAuth(accountName, accountPassword));
	}
}
