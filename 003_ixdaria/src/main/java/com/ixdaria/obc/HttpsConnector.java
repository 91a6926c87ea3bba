package com.ixdaria.obc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends requests to the backup server over HTTPS, checking the server with the JVM's trust store.
 */
public class HttpsConnector
	extends HttpConnector
{
	private SSLSocketFactory socketFactory = null;

	public HttpsConnector(String proxyHost, String proxyPort, int timeout)
	{
		super(proxyHost, proxyPort, timeout);
	}

	protected String getProtocol()
	{
		return "https";
	}

	/**
	 * Presents the key held in a key store file (PKCS12, or JKS for a ".jks" file) to the
	 * server.
	 */
	protected void useKeyStore(String file, String password) throws IOException
	{
		if (file == null || socketFactory != null)
			return;
		char[] pw = (password == null ? new char[0] : password.toCharArray());
		InputStream in = new FileInputStream(file);
		try
		{
			KeyStore ks = KeyStore.getInstance(file.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
			ks.load(in, pw);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			socketFactory = ctx.getSocketFactory();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConnectionException("[HttpsConnector] key store '" + file + "': " + e.getMessage(), e);
		}
		finally
		{
			in.close();
		}
	}

	protected void prepare(HttpURLConnection conn) throws IOException
	{
		if (socketFactory != null && conn instanceof HttpsURLConnection)
			((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
	}
}
