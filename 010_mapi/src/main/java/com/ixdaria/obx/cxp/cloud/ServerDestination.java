/*
 * Holds the backup server as a backup destination: its address, login name and password. toJSON
 * and fromJSON carry these three fields along with the fields of the base class.
 */
package com.ixdaria.obx.cxp.cloud;

import org.json.JSONObject;

/**
 * The backup server as a destination of a backup set: its address and the user's login.
 */
public class ServerDestination extends AbstractDestination
{
	private String url = "";
	private String loginName = "";
	private String password = "";

	@Override
	public String getType()
	{
		// This type string appears in each task's dstinfo and in the unsupported-type error.
		return "OBS";
	}

	@Override
	public String getTopDir()
	{
		// Empty, because files reach this destination over HTTP rather than into a folder.
		return "";
	}

	/** Example: http://127.0.0.1:8080 */
	public String getUrl() { return url; }

	public void setUrl(String url) { this.url = url; }

	public String getLoginName() { return loginName; }

	public void setLoginName(String loginName) { this.loginName = loginName; }

	public String getPassword() { return password; }

	public void setPassword(String password) { this.password = password; }

	@Override
	public JSONObject toJSON()
	{
		return super.toJSON().put("url", url).put("loginName", loginName).put("password", password);
	}

	@Override
	protected void fromJSON(JSONObject o)
	{
		super.fromJSON(o);
		// Missing keys fall back to empty strings, which are also the fields' starting values.
		url = o.optString("url", "");
		loginName = o.optString("loginName", "");
		password = o.optString("password", "");
	}
}
