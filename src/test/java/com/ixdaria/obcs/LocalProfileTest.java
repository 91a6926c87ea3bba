/*
 * Uses the scheduler's profile client against the stub backup server. A SetProfileCommand stores
 * the XML for alice, LocalProfile downloads it into config/Profile.sys and then reads it from that
 * file, which makes set 1001 reachable through env.getProfile(). Rewriting config.sys with a wrong
 * password must make loginToServer throw.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obs.ObsServer;

/**
 * The scheduler's profile client against the backup server stand-in: SetProfile stores the
 * profile, the profile is loaded back from the server into config/Profile.sys and read from
 * there; a wrong password is refused.
 */
class LocalProfileTest
{
	@TempDir
	File dir;

	@Test
	void setsFetchesAndReadsProfile() throws Exception
	{
		ObsServer obs = new ObsServer(new File(dir, "obs"));
		// The user exists in the store before the server starts, so the first command can log in
		// with pw.
		obs.getStore().createUser("alice", "pw", Collections.emptyMap());
		int port = obs.start(0);
		try
		{
			File home = new File(dir, "home");
			new File(home, "config").mkdirs();
			Files.writeString(new File(home, "config/config.sys").toPath(),
				"ID=alice\nPWD=pw\nHOST=127.0.0.1:" + port + "\nPROTOCOL=http\n");
			AppEnvironment env = new AppEnvironment(new File(dir, "app"), home);
			String xml = "<ROOT><USER LOGIN_NAME=\"alice\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\">"
				+ "<DAILY_SCHEDULE ID=\"s\" NAME=\"Night\" HOUR=\"21\" MINUTE=\"0\" DURATION=\"8\" BACKUP_TYPE=\"FILE\"/>"
				+ "</BACKUP_SET></ROOT>";
			// execute returns the raw server reply, which parseReply turns into a typed Reply;
			// anything but OkReply fails with the reply text.
			Reply reply = Reply.parseReply(new SetProfileCommand(env, "alice", "pw", xml.getBytes("UTF-8"), false).execute());
			assertTrue(reply instanceof OkReply, reply.toString());

			LocalProfile profile = new LocalProfile(env, null);
			// The downloaded profile must be written to config/Profile.sys under the home folder.
			profile.loadProfileFromServer();
			assertTrue(new File(home, "config/Profile.sys").exists());
			// The set is read only after loadFromLocal, so it comes from the local file rather
			// than from the server reply.
			profile.loadFromLocal();
			BackupSet2 set = env.getProfile().getBackupSet("1001");
			assertEquals("Docs", set.getName());
			assertEquals(1, set.getSchedules().size());

			// Only the password changes; a new LocalProfile rereads config.sys, so the login
			// attempt uses the wrong password.
			Files.writeString(new File(home, "config/config.sys").toPath(),
				"ID=alice\nPWD=wrong\nHOST=127.0.0.1:" + port + "\nPROTOCOL=http\n");
			assertThrows(Exception.class, () -> new LocalProfile(env, null).loginToServer());
		}
		finally
		{
			obs.stop();
		}
	}
}
