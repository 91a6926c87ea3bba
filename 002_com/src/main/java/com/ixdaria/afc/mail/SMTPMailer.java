/*
 * Sends one message through a list of SMTP servers, trying them in list order. send checks the
 * server and recipient lists, then calls sendVia for each server in turn. The first call that
 * returns without a MessagingException or encoding error ends the loop; otherwise the last failure
 * is thrown as an IOException. sendVia builds a new JavaMail session from each server's settings,
 * so attempts share no state.
 */
package com.ixdaria.afc.mail;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Sends mail by SMTP. With several servers, each is tried in turn until one takes the message.
 */
public class SMTPMailer
{
	public static void send(List<MailServer> servers, List<MailAddress> to, String subject, String body) throws IOException
	{
		// Short form with no CC, BCC or attachments, sent as UTF-8.
		send(servers, to, null, null, subject, body, null, null, "utf-8");
	}

	public static void send(List<MailServer> servers, List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc, String subject,
			String body, File[] attachments, String[] attachmentNames, String charset) throws IOException
	{
		// Both checks run before any connection, so the loop below runs at least once and has a
		// first recipient to fall back on.
		if (servers == null || servers.isEmpty())
		{
			throw new IOException("No SMTP server");
		}
		if (to == null || to.isEmpty())
		{
			throw new IOException("No recipient");
		}
		// Keeps only the latest failure; an earlier server's error is replaced when a later one
		// also fails.
		IOException last = null;
		for (MailServer server : servers)
		{
			try
			{
				sendVia(server, to, cc, bcc, subject, body, attachments, attachmentNames, charset);
				return;
			}
			catch (MessagingException | UnsupportedEncodingException e)
			{
				last = new IOException("Failed to send mail through " + server + ". Reason=" + e.getMessage(), e);
			}
		}
		// Reached only when every server failed, e.g. with two servers that both fail, the second
		// server's error is thrown.
		throw last;
	}

	private static void sendVia(MailServer server, List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc, String subject,
			String body, File[] attachments, String[] attachmentNames, String charset) throws MessagingException, UnsupportedEncodingException
	{
		Properties p = new Properties();
		p.put("mail.smtp.host", server.getHost());
		p.put("mail.smtp.port", String.valueOf(server.getPort()));
		// Connect timeout 30 s and read timeout 60 s, in milliseconds, so an unresponsive server
		// fails and the loop can try the next one.
		p.put("mail.smtp.connectiontimeout", "30000");
		p.put("mail.smtp.timeout", "60000");
		// Authentication is on only when a username is set; the password is then supplied through
		// the authenticator.
		boolean auth = server.getUsername() != null && !server.getUsername().isEmpty();
		p.put("mail.smtp.auth", String.valueOf(auth));
		if (server.isTls())
		{
			p.put("mail.smtp.starttls.enable", "true");
		}
		Session session = auth ? Session.getInstance(p, new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(server.getUsername(), server.getPassword());
			}
		}) : Session.getInstance(p);

		MimeMessage m = new MimeMessage(session);
		// Falls back to the first TO recipient when the server names no sender; send has already
		// checked that the list is not empty.
		MailAddress sender = server.getSender() != null ? server.getSender() : to.get(0);
		m.setFrom(toInternet(sender, charset));
		m.setRecipients(Message.RecipientType.TO, toInternet(to, charset));
		if (cc != null && !cc.isEmpty())
			m.setRecipients(Message.RecipientType.CC, toInternet(cc, charset));
		if (bcc != null && !bcc.isEmpty())
			m.setRecipients(Message.RecipientType.BCC, toInternet(bcc, charset));
		m.setSubject(subject, charset);
		m.setSentDate(new Date());

		// With no attachments the body is the whole message; with any, the body becomes the first
		// part of a multipart and each file follows it.
		if (attachments == null || attachments.length == 0)
		{
			// the reports' bodies are HTML pages
			m.setText(body, charset, body != null && body.trim().startsWith("<html") ? "html" : "plain");
		}
		else
		{
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body, charset, body != null && body.trim().startsWith("<html") ? "html" : "plain");
			mp.addBodyPart(text);
			for (int i = 0; i < attachments.length; i++)
			{
				MimeBodyPart a = new MimeBodyPart();
				a.setDataHandler(new DataHandler(new FileDataSource(attachments[i])));
				// Uses the name at the same index when one exists, else the file's own name, e.g.
				// three files and two names give the third file its file name.
				a.setFileName(attachmentNames != null && i < attachmentNames.length ? attachmentNames[i] : attachments[i].getName());
				mp.addBodyPart(a);
			}
			m.setContent(mp);
		}
		Transport.send(m);
	}

	private static InternetAddress toInternet(MailAddress a, String charset) throws UnsupportedEncodingException
	{
		// An unknown charset raises UnsupportedEncodingException, which send catches so that it
		// can try the next server.
		return new InternetAddress(a.getAddress(), a.getName(), charset);
	}

	private static InternetAddress[] toInternet(List<MailAddress> list, String charset) throws UnsupportedEncodingException
	{
		List<InternetAddress> out = new ArrayList<InternetAddress>();
		for (MailAddress a : list)
		{
			out.add(toInternet(a, charset));
		}
		return out.toArray(new InternetAddress[0]);
	}
}
