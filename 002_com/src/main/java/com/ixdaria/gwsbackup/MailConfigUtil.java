/*
 * Turns one user's e-mail report settings into a MailConfig with one SMTP server built from the
 * report's host, port, user and password, and one address per report recipient, in the report's
 * order.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.mail.MailAddress;
import com.ixdaria.afc.mail.MailServer;
import com.ixdaria.obx.cxp.cloud.EmailReportSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the mail settings of a user from its e-mail report settings.
 */
public class MailConfigUtil
{
	public static MailConfig fromReportSettings(EmailReportSettings s)
	{
		List<MailAddress> to = new ArrayList<MailAddress>();
		for (String r : s.getRecipients())
		{
			to.add(new MailAddress(r));
		}
		// A null or empty sender string leaves the server without a sender address, rather than
		// building an address from nothing.
		MailAddress sender = s.getSender() == null || s.getSender().isEmpty() ? null : new MailAddress(s.getSender());
		List<MailServer> servers = new ArrayList<MailServer>();
		servers.add(new MailServer(s.getSmtpHost(), s.getSmtpPort(), s.getSmtpUser(), s.getSmtpPassword(), false, sender));
		return new MailConfig(servers, to);
	}
}
