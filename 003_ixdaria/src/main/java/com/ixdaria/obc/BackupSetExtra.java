package com.ixdaria.obc;

import com.ixdaria.afc.util.StringUtil;

/**
 * The connection details a VMware backup set carries into its restore entry: the host, its login,
 * its port and the SDK address of the hypervisor.
 */
public class BackupSetExtra implements Cloneable
{
	private final String host;
	private final String loginUser;
	private final String loginPassword;
	private final String port;
	private final String sdkUrl;

	public BackupSetExtra(String host, String loginUser, String loginPassword, String port, String sdkUrl)
	{
		this.host = host;
		this.loginUser = loginUser;
		this.loginPassword = loginPassword;
		this.port = port;
		this.sdkUrl = sdkUrl;
	}

	/** The SDK address; when none was given, https://host[:port]/sdk. */
	public String getHypervisorUrl()
	{
		if (sdkUrl != null && sdkUrl.length() > 0)
			return sdkUrl;
		if (host == null || host.length() == 0)
			return null;
		return "https://" + host + (port == null || port.length() == 0 ? "" : ":" + port) + "/sdk";
	}

	/** The entry names no data center; the restore then takes the host's first one. */
	public String getDataCenter() { return null; }
	public String getHypervisorName() { return host; }
	public String getLoginUser() { return loginUser; }
	public String getLoginPassword() { return loginPassword; }
	public String getPort() { return port; }

	public Object clone()
	{
		return new BackupSetExtra(host, loginUser, loginPassword, port, sdkUrl);
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof BackupSetExtra))
			return false;
		BackupSetExtra x = (BackupSetExtra) o;
		return StringUtil.isEqual(host, x.host) && StringUtil.isEqual(loginUser, x.loginUser)
			&& StringUtil.isEqual(loginPassword, x.loginPassword) && StringUtil.isEqual(port, x.port)
			&& StringUtil.isEqual(sdkUrl, x.sdkUrl);
	}

	public int hashCode()
	{
		return host == null ? 0 : host.hashCode();
	}
}
