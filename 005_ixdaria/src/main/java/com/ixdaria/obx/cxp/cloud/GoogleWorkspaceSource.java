package com.ixdaria.obx.cxp.cloud;

/**
 * A Google Workspace domain that is backed up or restored to.
 */
public class GoogleWorkspaceSource
{
	private final String domain;

	public GoogleWorkspaceSource(String domain)
	{
		this.domain = domain;
	}

	public String getDomain()
	{
		return domain;
	}
}
