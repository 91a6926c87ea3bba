/*
 * Sends a new-user mail through EmailManager to a local SMTP sink and checks the one captured
 * message.
 */
package com.ixdaria.afc.social.support;

import com.ixdaria.afc.mail.MailServer;
import com.ixdaria.gwsbackup.User;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.mail.SmtpSink;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NewUserNotifierTest
{
	@Test
	void mailsTheNewUserThroughTheEmailManager(@TempDir Path dir) throws Exception
	{
		try (SmtpSink sink = new SmtpSink(dir.toFile(), 0))
		{
			// Points EmailManager at the port the sink chose for itself when it was created with
			// 0.
			EmailManager.init(List.of(new MailServer("127.0.0.1", sink.getPort(), null, null, false, null)), true);
			NewUserNotifier.sendNewUserNotification(new User(42, "Ann", "ann@example.com", "10.0.0.1", "Agent"));
			assertEquals(1, sink.getMessages().size());
			String mail = Files.readString(sink.getMessages().get(0).toPath());
			// The message must carry the user's mail address and the ID, written as User ID=42.
			assertTrue(mail.contains("ann@example.com") && mail.contains("User ID=42"), mail);
		}
	}
}
