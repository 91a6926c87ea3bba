/*
 * Holds the immutable settings of one SMTP server that SMTPMailer reads when it builds a session
 * for a sending attempt.
 */
package com.ixdaria.afc.mail;

/**
 * An SMTP server to send mail through: host, port, optional login, TLS, and the sender address.
 */
public class MailServer
{
	private final String host;

	private final int port;

	/**
	 * A null or empty username makes SMTPMailer send without SMTP authentication.
	 */
	private final String username;

	private final String password;

	/**
	 * Turns on STARTTLS in SMTPMailer's session.
	 */
	private final boolean tls;

	/**
	 * When null, SMTPMailer uses the first TO recipient as the From address.
	 */
	private final MailAddress sender;

	public MailServer(String host, int port, String username, String password, boolean tls, MailAddress sender)
	{
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.tls = tls;
		this.sender = sender;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public boolean isTls()
	{
		return tls;
	}

	public MailAddress getSender()
	{
		return sender;
	}

	@Override
	public String toString()
	{
		// Host and port only, as shown in SMTPMailer's failure messages.
		return host + ":" + port;
	}
}
