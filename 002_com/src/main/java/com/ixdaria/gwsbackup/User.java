package com.ixdaria.gwsbackup;

/**
 * A user who signed up to the social services: ID, name, e-mail, and the address and browser
 * they signed up from.
 */
public class User
{
	private final long id;

	private final String name;

	private final String email;

	private final String ip;

	private final String userAgent;

	public User(long id, String name, String email, String ip, String userAgent)
	{
		this.id = id;
		this.name = name;
		this.email = email;
		this.ip = ip;
		this.userAgent = userAgent;
	}

	public long getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getEmail()
	{
		return email;
	}

	public String getIP()
	{
		return ip;
	}

	public String getUserAgent()
	{
		return userAgent;
	}
}
