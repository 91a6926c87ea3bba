package com.ixdaria.afc.cloud.obs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The poller connection of a server-managed client: it sends the client's restore drill job
 * changes and alerts to the backup server (HTTP POST to <code>/obs/poller/...</code>, the user's
 * login in the query).
 */
public class PollerConnection implements ServerConnection
{
	private final String host;

	private final int port;

	private final boolean ssl;

	private final String user;

	private final String password;

	public PollerConnection(String host, int port, boolean ssl, String user, String password)
	{
		this.host = host;
		this.port = port;
		this.ssl = ssl;
		this.user = user;
		this.password = password;
	}

	@Override
	public String getHost()
	{
		return host;
	}

	private String url(String path, String query)
	{
		return (ssl ? "https://" : "http://") + host + (port >= 0 ? ":" + port : "") + "/obs/poller/" + path + "?user="
				+ URLEncoder.encode(user, StandardCharsets.UTF_8) + "&pwd=" + URLEncoder.encode(password, StandardCharsets.UTF_8)
				+ (query == null ? "" : "&" + query);
	}

	private String post(String url, byte[] body, String contentType) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
		c.setConnectTimeout(30000);
		c.setReadTimeout(60000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = c.getOutputStream())
		{
			out.write(body);
		}
		int code = c.getResponseCode();
		if (code != 200)
		{
			throw new IOException("Backup server replied HTTP " + code + " to " + url.substring(0, url.indexOf('?')));
		}
		try (InputStream in = c.getInputStream())
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString(StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sends one change of the restore drill job table (see ClientDatabaseChange).
	 */
	public void sendDatabaseChange(byte[] change) throws IOException
	{
		post(url("dbchange", null), change, "application/octet-stream");
	}

	/**
	 * Tells the server that a restore drill was skipped for lack of disk space.
	 */
	public void sendDiskSpaceAlert(String sUser, String sPassword, String sToken, String sBackupSetID, String sDestID, String sFreeSpace,
			String sRequiredSpace) throws IOException
	{
		String q = "token=" + URLEncoder.encode(sToken == null ? "" : sToken, StandardCharsets.UTF_8)
				+ "&bset=" + URLEncoder.encode(sBackupSetID, StandardCharsets.UTF_8)
				+ "&dest=" + URLEncoder.encode(sDestID, StandardCharsets.UTF_8)
				+ "&free=" + URLEncoder.encode(sFreeSpace, StandardCharsets.UTF_8)
				+ "&required=" + URLEncoder.encode(sRequiredSpace, StandardCharsets.UTF_8);
		post(url("diskspacealert", q), new byte[0], "text/plain");
	}
}
