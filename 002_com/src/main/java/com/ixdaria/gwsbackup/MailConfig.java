/*
 * Holds where the services' mail goes: a list of SMTP server settings and a list of recipient
 * addresses, both set once in the constructor and handed back unchanged by the getters.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.mail.MailAddress;
import com.ixdaria.afc.mail.MailServer;

import java.util.List;

/**
 * Where the services' mail goes: the SMTP server and the recipients.
 */
public class MailConfig
{
	private final List<MailServer> smtpSettings;

	private final List<MailAddress> recipients;

	public MailConfig(List<MailServer> smtpSettings, List<MailAddress> recipients)
	{
		this.smtpSettings = smtpSettings;
		this.recipients = recipients;
	}

	public List<MailServer> getSmtpSettings()
	{
		return smtpSettings;
	}

	public List<MailAddress> getRecipients()
	{
		return recipients;
	}
}
