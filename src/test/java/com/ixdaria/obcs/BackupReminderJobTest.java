/*
 * Runs BackupReminderJob against a user home whose profile enables inactivity reminders and whose
 * server entry points at a local push-notification stub. Notifications are stored through
 * RestService, and the stub records the deviceId of every push it receives. The first test has one
 * stale and one recent backup on the same device and runs the job twice: only one push may go out
 * and only one notification may get a last-reminder time. The second test writes a last_reminder
 * value in an unexpected format into the SQLite database and checks that both stale sets are still
 * pushed.
 */
package com.ixdaria.obcs;

import com.ixdaria.mbs.service.RestService;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BackupReminderJobTest
{
	/** The push notification service: records the device ID of each notification. */
	private static HttpServer startPushServer(List<String> pushed) throws Exception
	{
		// Binds to any free loopback port; the tests read it back with getAddress().getPort().
		HttpServer pns = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pns.createContext("/pns/api/sendDeviceNotification", ex -> {
			// The request body is parsed as JSON and only deviceId is kept, in arrival order.
			pushed.add(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("deviceId"));
			// A fixed success body is sent for every request, and the exchange is closed so the
			// client is not left waiting.
			byte[] out = "{\"statusId\":4}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		pns.start();
		return pns;
	}

	@Test
	void remindsOnlyForStaleMobileBackupsAndOnlyOnce(@TempDir Path home) throws Exception
	{
		List<String> pushed = new CopyOnWriteArrayList<>();
		HttpServer pns = startPushServer(pushed);
		try
		{
			Path user = home.resolve("alice");
			Files.createDirectories(user.resolve("config"));
			// inactiveReminder is on, and server points at the push stub, so the job's pushes land
			// in the recording list.
			Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"inactiveReminder\":true,"
					+ "\"server\":{\"host\":\"127.0.0.1\",\"port\":" + pns.getAddress().getPort() + "},"
					+ "\"mobileBackup\":{\"devices\":[{\"userId\":\"m1\",\"token\":\"tok\",\"name\":\"phone\"}]}}");
			RestService service = new RestService(home.toString(), null);
			service.addHome(user.toString(), "u1");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// One day in milliseconds, 86,400,000; the long literal keeps the multiplications
			// below from overflowing int.
			long day = 24 * 60 * 60 * 1000L;
			// The Photos backup is 10 days old and the Contacts backup 1 day old; only the first
			// should count as stale.
			RestService.putBackupSetNotification("m1", "tok", "dev1", "n-old", "Photos", f.format(new Date(System.currentTimeMillis() - 10 * day)));
			RestService.putBackupSetNotification("m1", "tok", "dev1", "n-new", "Contacts", f.format(new Date(System.currentTimeMillis() - day)));

			BackupReminderJob job = new BackupReminderJob(null);
			job.doAction();
			// A second run right after the first must not push again for the set already reminded.
			job.doAction();

			assertEquals(1, pushed.size());
			assertEquals("dev1", pushed.get(0));
			// Exactly one stored notification, the stale one, has a last-reminder time after the
			// two runs.
			assertEquals(1, RestService.getBackupSetNotification("m1", "tok").stream().filter(n -> n.getLastReminder() != null).count());
		}
		finally
		{
			pns.stop(0);
		}
	}

	@Test
	void unreadableLastReminderStillLetsEveryStaleSetBeReminded(@TempDir Path home) throws Exception
	{
		List<String> pushed = new CopyOnWriteArrayList<>();
		HttpServer pns = startPushServer(pushed);
		try
		{
			Path user = home.resolve("bob");
			Files.createDirectories(user.resolve("config"));
			Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u2\",\"name\":\"bob\",\"inactiveReminder\":true,"
					+ "\"server\":{\"host\":\"127.0.0.1\",\"port\":" + pns.getAddress().getPort() + "},"
					+ "\"mobileBackup\":{\"devices\":[{\"userId\":\"m2\",\"token\":\"tok\",\"name\":\"phone\"}]}}");
			RestService service = new RestService(home.toString(), null);
			service.addHome(user.toString(), "u2");
			String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000L));
			RestService.putBackupSetNotification("m2", "tok", "dev1", "n-a", "Photos", old);
			RestService.putBackupSetNotification("m2", "tok", "dev2", "n-b", "Contacts", old);
			// The notification rows live in an SQLite database under the service home, and the
			// test edits one row directly.
			try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + home.resolve("mbs/mbs.db"));
					PreparedStatement ps = c.prepareStatement("UPDATE notification SET last_reminder = ? WHERE notification_id = ?"))
			{
				// A date-only string that does not match the yyyy-MM-dd HH:mm:ss pattern used when
				// the notifications were stored.
				ps.setString(1, "2026-01-01");
				ps.setString(2, "n-a");
				ps.executeUpdate();
			}

			new BackupReminderJob(null).doAction();

			// Both stale sets are reminded, in insertion order, although n-a carries the
			// unreadable value.
			assertEquals(List.of("dev1", "dev2"), pushed);
		}
		finally
		{
			pns.stop(0);
		}
	}
}
