/*
 * Holds a user's SMTP connection details, sender, recipients, restore drill report type and
 * storage alert threshold, and turns them into and out of JSON. The static fromJSON builds a new
 * object and toJSON writes the same keys back, so one object's settings go through both unchanged.
 * Only the host, port and sender have setters; the user, password, report type and threshold are
 * set only through fromJSON.
 */
package com.ixdaria.obx.cxp.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail report settings of a user: the SMTP server to send through and the recipients.
 */
public class EmailReportSettings
{
	private String smtpHost = "";

	/**
	 * fromJSON falls back to the same 25 when the key is missing, so change both together.
	 */
	private int smtpPort = 25;

	private String smtpUser = "";

	private String smtpPassword = "";

	private String sender = "";

	/**
	 * Final and handed out as is by getRecipients, so callers add and remove recipients on this
	 * list in place.
	 */
	private final List<String> recipients = new ArrayList<String>();
	/** The restore drill report's type (a RestoreDrillReportType name); "" sends none. */
	private String restoreDrillReportType = "";
	/** Free space in percent below which a storage alert is sent; 0 sends none. */
	private int storageAlertThreshold = 0;

	public String getRestoreDrillReportType()
	{
		return restoreDrillReportType;
	}

	public int getStorageAlertThreshold()
	{
		return storageAlertThreshold;
	}

	public String getSmtpHost()
	{
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost)
	{
		this.smtpHost = smtpHost;
	}

	public int getSmtpPort()
	{
		return smtpPort;
	}

	public void setSmtpPort(int smtpPort)
	{
		this.smtpPort = smtpPort;
	}

	public String getSmtpUser()
	{
		return smtpUser;
	}

	public String getSmtpPassword()
	{
		return smtpPassword;
	}

	public String getSender()
	{
		return sender;
	}

	public void setSender(String sender)
	{
		this.sender = sender;
	}

	public List<String> getRecipients()
	{
		return recipients;
	}

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put("smtpHost", smtpHost);
		o.put("smtpPort", smtpPort);
		o.put("smtpUser", smtpUser);
		o.put("smtpPassword", smtpPassword);
		o.put("sender", sender);
		o.put("recipients", new JSONArray(recipients));
		// The key is "restoreDrillReport", not the field name, and fromJSON reads the same key.
		o.put("restoreDrillReport", restoreDrillReportType);
		o.put("storageAlertThreshold", storageAlertThreshold);
		return o;
	}

	public static EmailReportSettings fromJSON(JSONObject o)
	{
		EmailReportSettings s = new EmailReportSettings();
		// A null object gives all defaults: port 25, empty strings, no recipients, no drill report
		// and threshold 0.
		if (o == null)
		{
			return s;
		}
		s.smtpHost = o.optString("smtpHost", "");
		s.smtpPort = o.optInt("smtpPort", 25);
		s.smtpUser = o.optString("smtpUser", "");
		s.smtpPassword = o.optString("smtpPassword", "");
		s.sender = o.optString("sender", "");
		s.restoreDrillReportType = o.optString("restoreDrillReport", "");
		s.storageAlertThreshold = o.optInt("storageAlertThreshold", 0);
		JSONArray a = o.optJSONArray("recipients");
		// A missing "recipients" array leaves the list empty.
		for (int i = 0; a != null && i < a.length(); i++)
		{
			s.recipients.add(a.getString(i));
		}
		return s;
	}
}
