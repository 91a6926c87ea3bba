package com.ixdaria.obc;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Plain HTTP form of {@link HttpsCertificateConnector}: without TLS there is no certificate to present, so
 * only the account name and password are sent, when one is given.
 */
public class HttpCertificateConnector
	extends HttpConnector
{
	private final String certificateFile;

	private final String certificatePassword;

	private final String accountName;

	private final String accountPassword;

	public HttpCertificateConnector(String certificateFile, String certificatePassword, String accountName, String accountPassword,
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
		super.prepare(conn);
		if (accountName != null)
			conn.setRequestProperty("Authorization", basicAuth(accountName, accountPassword));
	}
}
