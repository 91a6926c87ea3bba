/*
 * Holds a backup user's login name, password, server job token and e-mail report settings, and
 * writes them into or reads them from a JSON object the caller supplies.
 */
package com.ixdaria.obx.cxp.cloud;

import org.json.JSONObject;

/**
 * A backup user: login name, password, the token the server gave for its jobs and the e-mail
 * report settings.
 */
public class User
{
	protected String name = "";

	protected String password = "";

	protected String serverJobToken = "";

	protected EmailReportSettings emailReportSettings = new EmailReportSettings();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getServerJobToken()
	{
		return serverJobToken;
	}

	public void setServerJobToken(String serverJobToken)
	{
		this.serverJobToken = serverJobToken;
	}

	public EmailReportSettings getEmailReportSettings()
	{
		return emailReportSettings;
	}

	/**
	 * Adds keys to the given object instead of making a new one, so the caller can put more keys
	 * into the same object.
	 */
	protected void toJSON(JSONObject o)
	{
		o.put("name", name);
		o.put("password", password);
		o.put("serverJobToken", serverJobToken);
		o.put("emailReport", emailReportSettings.toJSON());
	}

	protected void fromJSON(JSONObject o)
	{
		name = o.optString("name", "");
		password = o.optString("password", "");
		serverJobToken = o.optString("serverJobToken", "");
		// optJSONObject gives null when "emailReport" is absent, and that null is what
		// EmailReportSettings.fromJSON receives.
		emailReportSettings = EmailReportSettings.fromJSON(o.optJSONObject("emailReport"));
	}
}
