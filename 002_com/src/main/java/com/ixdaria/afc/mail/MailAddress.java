/*
 * Holds an immutable mail address with an optional display name, which SMTPMailer turns into
 * header addresses.
 */
package com.ixdaria.afc.mail;

/**
 * A mail address with its display name.
 */
public class MailAddress
{
	private final String name;

	private final String address;

	public MailAddress(String name, String address)
	{
		this.name = name;
		this.address = address;
	}

	public MailAddress(String address)
	{
		this(null, address);
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}

	@Override
	public String toString()
	{
		// A null or empty name shows the bare address; otherwise the name comes first, then the
		// address in angle brackets.
		return name == null || name.isEmpty() ? address : name + " <" + address + ">";
	}
}
