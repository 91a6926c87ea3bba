package com.ixdaria.obc;

/**
 * Plain HTTP form of {@link HttpsKeyConnector}: without TLS there is no key to present, so
 * only the account name and password are sent, when one is given (as HttpCertificateConnector does).
 */
public class HttpKeyConnector
	extends HttpCertificateConnector
{
	public HttpKeyConnector(String keyFile, String keyPassword, String accountName, String accountPassword,
			int timeout, String proxyHost, String proxyPort)
	{
		super(keyFile, keyPassword, accountName, accountPassword, timeout, proxyHost, proxyPort);
	}
}
