/*
 * Checks the low-storage alert using one backup set whose local destination points into a
 * temporary folder, and a local SMTP sink that saves each mail as a file. The threshold is a
 * free-space percentage, and the values 0 and 101 give both outcomes whatever the disk's real free
 * space is. After the first run, getRunDelay moves from 0 to a positive wait. Turning the whole
 * report setting off makes it return -1.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.afc.mail.MailAddress;
import com.ixdaria.afc.mail.MailServer;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.obx.core.App;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.mail.SmtpSink;

class StorageAlertTaskTest
{
	@TempDir
	Path home;

	/** The message's recipients, subject and decoded body. */
	static String text(File eml) throws Exception
	{
		try (InputStream in = new FileInputStream(eml))
		{
			MimeMessage m = new MimeMessage(null, in);
			return m.getHeader("To", ",") + "\n" + m.getSubject() + "\n" + m.getContent();
		}
	}

	@Test
	void alertsOnceForLowDestinationsAndNotWhenAllHaveRoom() throws Exception
	{
		// try-with-resources closes the sink even when an assertion fails.
		try (SmtpSink sink = new SmtpSink(home.resolve("mail").toFile(), 0))
		{
			LocalDestination dest = new LocalDestination();
			dest.setID("d1");
			dest.setName("Local disk");
			dest.setTopDir(Files.createDirectories(home.resolve("backup")).toString());
			BackupSet set = new BackupSet();
			set.setID("1");
			set.setName("Documents");
			set.getDestinationList().add(dest);
			// The set is passed to sendReport directly, so the profile can stay empty.
			App app = new App(new UserProfile(), Locale.ENGLISH);

			ReportSettings settings = new ReportSettings();
			settings.setEnabled(true);
			settings.setStorageAlertEnabled(true);
			settings.getSmtpSettings().add(new MailServer("127.0.0.1", sink.getPort(), null, null, false, new MailAddress("obcs@localhost")));
			settings.getRecipients().add(new MailAddress("admin@localhost"));

			ReportLogger logger = new ReportLogger(System.out);
			StorageAlertTask task = new StorageAlertTask(logger, new StorageAlertSummaryLog(app, home.toFile(), logger));
			assertEquals(0L, task.getRunDelay(settings));

			// no volume has less than 0% free: nothing is sent
			settings.setStorageAlertThreshold(0);
			task.sendReport(app, List.of(set), settings, home.resolve("report").toFile());
			assertTrue(sink.getMessages().isEmpty());
			// Even a run that sends nothing counts as a run, so the next one is not due at once.
			assertTrue(task.getRunDelay(settings) > 0);

			// every volume has less than 101% free: the destination's root is reported
			settings.setStorageAlertThreshold(101);
			task.sendReport(app, List.of(set), settings, home.resolve("report").toFile());
			assertEquals(1, sink.getMessages().size());
			String mail = text(sink.getMessages().get(0));
			assertTrue(mail.contains("Low storage alert") && mail.contains("admin@localhost"));
			// The line names the destination type and its volume root, which this check expects to
			// be /.
			assertTrue(mail.contains("Local / mapped / removable drive: /"));

			settings.setEnabled(false);
			assertEquals(-1L, task.getRunDelay(settings));
		}
	}
}
