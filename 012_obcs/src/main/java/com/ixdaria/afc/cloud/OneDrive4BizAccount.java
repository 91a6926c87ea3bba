package com.ixdaria.afc.cloud;

/** A OneDrive for Business destination of a Microsoft 365 tenant. */
public class OneDrive4BizAccount extends CloudAccount
{
	private final String tenantName;

	public OneDrive4BizAccount(String url, String topDir, String tenantName)
	{
		super(url, topDir, null);
		this.tenantName = tenantName;
	}

	public String getTenantName()
	{
		return tenantName;
	}
}
