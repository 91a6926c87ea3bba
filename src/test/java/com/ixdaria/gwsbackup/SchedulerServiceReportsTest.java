/*
 * Starts the scheduler service in its own thread against a home whose home.txt lists one user
 * profile. That profile has an email report with a storage-alert threshold of 101 and one set with
 * a local destination. The test checks that a local mail sink receives exactly one alert message.
 * The finally block stops the service and joins its thread even when the assertion fails.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.core.Product;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.mail.SmtpSink;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class SchedulerServiceReportsTest
{
	@Test
	void servicesDaemonMailsTheStorageAlertOfEachProfile(@TempDir Path home) throws Exception
	{
		try (SmtpSink sink = new SmtpSink(home.resolve("mail").toFile(), 0))
		{
			Path user = home.resolve("users/alice");
			Files.createDirectories(user.resolve("config"));
			Files.writeString(home.resolve("home.txt"), user + "\n");
			// every volume has less than 101% free: the set's local destination is reported once
			Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"password\":\"pw\","
					+ "\"emailReport\":{\"smtpHost\":\"127.0.0.1\",\"smtpPort\":" + sink.getPort() + ",\"sender\":\"cbs@localhost\","
					+ "\"recipients\":[\"admin@localhost\"],\"storageAlertThreshold\":101},"
					+ "\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"destinations\":[{\"id\":\"d1\",\"name\":\"Local\",\"topDir\":\""
					+ Files.createDirectories(home.resolve("backup")) + "\"}]}]}");
			SchedulerService service = new SchedulerService(home.toString(), null, Product.create(new Properties()), null, false);
			Thread t = new Thread(service);
			t.start();
			try
			{
				// Polls up to 300 times, 100 ms apart, for the first message to arrive.
				for (int i = 0; i < 300 && sink.getMessages().isEmpty(); i++)
					Thread.sleep(100);
				// The extra second gives any duplicate alert time to arrive, so the count of one
				// means something.
				Thread.sleep(1000);
				assertEquals(1, sink.getMessages().size());
			}
			finally
			{
				service.stop();
				t.join(30000);
			}
		}
	}
}
