package com.ixdaria.obc;

/**
 * The mail fields of a backup file that holds one mail message.
 */
public class MailInfo
{
	public String id;
	public String from;
	public String to;
	public String subject;
	public String receivedDate;
	public String sentDate;

	public MailInfo()
	{
	}

	public MailInfo(String id, String from, String to, String subject, String receivedDate, String sentDate)
	{
		this.id = id;
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.receivedDate = receivedDate;
		this.sentDate = sentDate;
	}

	public MailInfo(MailInfo source)
	{
		this(source.id, source.from, source.to, source.subject, source.receivedDate, source.sentDate);
	}
}
