package com.ixdaria.afc;

public class SoftwareVersion
{
	private String version;

	public SoftwareVersion(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}
}
