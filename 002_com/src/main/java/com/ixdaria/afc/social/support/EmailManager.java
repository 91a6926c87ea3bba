/*
 * Provides one process-wide mail sender, created once by init with a list of MailServer entries
 * and an enabled flag; getInstance throws until init has run. sendSimple and sendWithCopies pass
 * null for the parts they lack to sendWithAttachments. It hands everything to SMTPMailer.send with
 * utf-8 encoding and reports success as a boolean.
 */
package com.ixdaria.afc.social.support;

import com.ixdaria.afc.mail.SMTPMailer;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EmailManager
{
	private static EmailManager instance = null;
	
	/**
	 * This list holds MailServer entries and is passed to SMTPMailer as its first argument,
	 * separate from the to, cc and bcc addressees.
	 */
	private List<com.ixdaria.afc.mail.MailServer> recipients = null;
	private boolean enabled = false;
	
	public static EmailManager init(List<com.ixdaria.afc.mail.MailServer> recipients, boolean enabled)
	{
		// A later init call keeps the first settings and ignores its own arguments.
		if(instance == null)
		{
			instance = new EmailManager(recipients, enabled);
		}
		
		return instance;
	}
	
	public static EmailManager getInstance()
	{
		if(instance == null)
		{
			throw new RuntimeException("[EmailManager.getInstance] EmailManager has not been initialized");
		}
		
		return instance;
	}
	
	private EmailManager(List<com.ixdaria.afc.mail.MailServer> recipients, boolean enabled)
	{
		this.recipients = recipients;
		this.enabled = enabled;
	}
	
	public boolean sendSimple(List<com.ixdaria.afc.mail.MailAddress> to, String subject, String bodyText)
	{
		return(sendWithCopies(to, null, null, subject, bodyText));
	}
	
	public boolean sendWithCopies(List<com.ixdaria.afc.mail.MailAddress> to, List<com.ixdaria.afc.mail.MailAddress> cc, List<com.ixdaria.afc.mail.MailAddress> bcc, String subject, String bodyText)
	{
		return(sendWithAttachments(to, cc, bcc, subject, bodyText, null, null));
	}	
	
	public boolean sendWithAttachments(List<com.ixdaria.afc.mail.MailAddress> to, List<com.ixdaria.afc.mail.MailAddress> cc, List<com.ixdaria.afc.mail.MailAddress> bcc, String subject, String bodyText, File[] attachments, String[] attachmentNames)
	{
		boolean result = false;
		
		// A disabled instance sends nothing and reports false.
		if(!this.enabled)
		{
			return result;
		}
		
		try
		{
			SMTPMailer.send(this.recipients, to, cc, bcc, subject, bodyText, attachments, attachmentNames, "utf-8");
			result = true;
		}
		catch(IOException ioe)
		{
			// An IOException is printed and reported as false; other exceptions from the mailer
			// pass to the caller.
			ioe.printStackTrace();
			result = false;
		}
		
		return result;
	}
}
