package com.ixdaria.afc.cloud;

/**
 * User name and password of a storage account that authenticates with HTTP Basic.
 */
public class Credentials
{
	private final String username;
	private final String password;

	public Credentials(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
