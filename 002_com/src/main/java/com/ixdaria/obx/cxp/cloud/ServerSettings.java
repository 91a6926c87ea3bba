/*
 * Host, port, SSL flag and license key of a backup server, with a JSON round trip under the keys
 * host, port, ssl and licenseKey.
 */
package com.ixdaria.obx.cxp.cloud;

import org.json.JSONObject;

/**
 * The backup server a profile belongs to.
 */
public class ServerSettings
{
	private String host = "";

	/**
	 * -1 means no port was set; fromJSON falls back to it when "port" is absent.
	 */
	private int port = -1;

	private boolean sslEnabled = false;

	private String licenseKey = "";

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public boolean isSSLEnabled()
	{
		return sslEnabled;
	}

	public void setSSLEnabled(boolean sslEnabled)
	{
		this.sslEnabled = sslEnabled;
	}

	public String getLicenseKey()
	{
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey)
	{
		this.licenseKey = licenseKey;
	}

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put("host", host);
		o.put("port", port);
		o.put("ssl", sslEnabled);
		o.put("licenseKey", licenseKey);
		return o;
	}

	public static ServerSettings fromJSON(JSONObject o)
	{
		if (o == null)
		{
			// Null input gives null, not default settings.
			return null;
		}
		ServerSettings s = new ServerSettings();
		s.host = o.optString("host", "");
		// Each missing key falls back to the default its field starts with.
		s.port = o.optInt("port", -1);
		s.sslEnabled = o.optBoolean("ssl", false);
		s.licenseKey = o.optString("licenseKey", "");
		return s;
	}
}
