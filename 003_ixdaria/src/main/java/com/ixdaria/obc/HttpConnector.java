package com.ixdaria.obc;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Sends requests to the backup server over plain HTTP. A request is an HTTP POST whose body is a
 * parameter list ({@link #send}) or a form ({@link #post}); the answer is the response body.
 * Subclasses add TLS and credentials.
 */
public class HttpConnector
{
	protected final String proxyHost;

	protected final String proxyPort;

	protected final int timeout;

	private final LinkedList hostProviders = new LinkedList();

	/**
	 * @param proxyHost HTTP proxy host, or null to connect directly
	 * @param proxyPort HTTP proxy port, or null for 80
	 * @param timeout connect and read timeout in milliseconds
	 */
	public HttpConnector(String proxyHost, String proxyPort, int timeout)
	{
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.timeout = timeout;
	}

	protected String getProtocol()
	{
		return "http";
	}

	/**
	 * One provider per host this connector has sent to; a provider's host is set when another
	 * host answered.
	 */
	public LinkedList getHostProviders()
	{
		synchronized (hostProviders)
		{
			return new LinkedList(hostProviders);
		}
	}

	private HostProvider getHostProvider(String host)
	{
		synchronized (hostProviders)
		{
			for (Iterator it = hostProviders.iterator(); it.hasNext();)
			{
				HostProvider hp = (HostProvider) it.next();
				if (hp.getRequestedHost().equalsIgnoreCase(host))
					return hp;
			}
			HostProvider hp = new HostProvider(host);
			hostProviders.add(hp);
			return hp;
		}
	}

	/**
	 * Posts the parameter list to the stub URI and returns the answer.
	 *
	 * @param host server host
	 * @param port server port, or null for the protocol's default
	 * @param uri stub path with its query string
	 * @param params the request body
	 * @param lastHost the host that answered an earlier request of this session for the same
	 *        host, or null
	 */
	public InputStream send(String host, String port, String uri, ParamList params, String lastHost)
		throws IOException
	{
		HostProvider hp = getHostProvider(host);
		String target = host;
		if (lastHost != null && lastHost.equalsIgnoreCase(hp.getHost()))
			target = lastHost;

		HttpURLConnection conn = open(toUrl(target, port, uri));
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setFixedLengthStreamingMode(params.size());
		OutputStream out = new BufferedOutputStream(conn.getOutputStream(), 65536);
		try
		{
			params.write(out);
		}
		finally
		{
			out.close();
		}
		return answer(conn, hp);
	}

	/**
	 * Posts the values of params as an HTML form to path, with the session cookies given (e.g.
	 * JSESSIONID).
	 */
	public InputStream post(String host, String port, String path, Map params, Hashtable headers)
		throws IOException
	{
		HostProvider hp = getHostProvider(host);
		StringBuffer form = new StringBuffer();
		if (params != null)
		{
			for (Iterator it = params.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				if (form.length() > 0)
					form.append('&');
				form.append(UrlEncoder.encodeUtf8(String.valueOf(e.getKey()))).append('=')
					.append(UrlEncoder.encodeUtf8(e.getValue() == null ? "" : String.valueOf(e.getValue())));
			}
		}
		byte[] body = form.toString().getBytes("UTF8");

		HttpURLConnection conn = open(toUrl(host, port, path));
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (headers != null && !headers.isEmpty())
		{
			StringBuffer cookie = new StringBuffer();
			for (Enumeration en = headers.keys(); en.hasMoreElements();)
			{
				Object k = en.nextElement();
				if (cookie.length() > 0)
					cookie.append("; ");
				cookie.append(k).append('=').append(headers.get(k));
			}
			conn.setRequestProperty("Cookie", cookie.toString());
		}
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try
		{
			out.write(body);
		}
		finally
		{
			out.close();
		}
		return answer(conn, hp);
	}

	protected URL toUrl(String host, String port, String uri) throws IOException
	{
		StringBuffer sb = new StringBuffer().append(getProtocol()).append("://").append(host);
		if (port != null && !"".equals(port))
			sb.append(':').append(port);
		if (!uri.startsWith("/"))
			sb.append('/');
		sb.append(uri);
		return java.net.URI.create(sb.toString()).toURL();
	}

	protected HttpURLConnection open(URL url) throws IOException
	{
		HttpURLConnection conn;
		if (proxyHost != null && !"".equals(proxyHost))
		{
			int pp = 80;
			try
			{
				pp = Integer.parseInt(proxyPort);
			}
			catch (Exception e)
			{
				/* default proxy port */
			}
			conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, pp)));
		}
		else
		{
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		prepare(conn);
		return conn;
	}

	/**
	 * Hook for credentials and TLS settings, called before the request is sent.
	 */
	protected void prepare(HttpURLConnection conn) throws IOException
	{
	}

	protected static String basicAuth(String user, String password) throws IOException
	{
		String s = (user == null ? "" : user) + ":" + (password == null ? "" : password);
		return "Basic " + java.util.Base64.getEncoder().encodeToString(s.getBytes("UTF8"));
	}

	private InputStream answer(HttpURLConnection conn, HostProvider hp) throws IOException
	{
		int code;
		try
		{
			code = conn.getResponseCode();
		}
		catch (IOException e)
		{
			conn.disconnect();
			throw new ConnectionException("[HttpConnector] " + conn.getURL().getHost() + ": " + e.getMessage(), e);
		}
		if (code != HttpURLConnection.HTTP_OK)
		{
			String msg = conn.getResponseMessage();
			conn.disconnect();
			throw new ConnectionException("[HttpConnector] HTTP " + code + " " + (msg == null ? "" : msg) + " from "
				+ conn.getURL().getHost());
		}
		hp.setHost(conn.getURL().getHost());
		return conn.getInputStream();
	}
}
