/*
 * Parses account XML through UserAccount, using a BackupContext built over a temporary home that
 * has a config/config.sys file. It then writes the account to bytes, parses them again and
 * compares the two accounts with equals. The second test loads a config.sys that also has a
 * backup-set key line before parsing, then checks that the clone writes the same XML as the
 * account, including an ENCRYPTING_KEY element. An ERROR attribute on USER makes the constructor
 * throw instead of returning an account.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The account XML: a user with a contact and a backup set (schedules, filter, retention) is read,
 * written and read back unchanged; an error reply of the server is raised as its exception.
 */
class UserAccountTest
{
	@TempDir
	File home;

	/**
	 * Only the opening USER tag, with every attribute filled in; each test adds its own children
	 * and the closing tag.
	 */
	private static final String USER = "<USER LOGIN_NAME=\"alice\" PASSWORD=\"pw\" ALIAS=\"Alice\" LANGUAGE=\"en\" TYPE=\"PAID\""
		+ " TIMEZONE=\"GMT\" BACKUP_HOST=\"h\" DISABLED=\"N\" REGISTRATION_DATE=\"1000\" LAST_LOGIN=\"2000\" LAST_BACKUP=\"3000\""
		+ " DATA_SIZE=\"10\" DATA_FILE=\"2\" RETAIN_SIZE=\"0\" RETAIN_FILE=\"0\" TOTAL_UPLOAD_SIZE=\"10\" TOTAL_UPLOAD_FILE=\"2\""
		+ " TOTAL_RESTORE_SIZE=\"0\" TOTAL_RESTORE_FILE=\"0\" LAST_UPLOAD_SIZE=\"10\" LAST_UPLOAD_FILE=\"2\" QUOTA=\"1000000\""
		+ " UPGRADE=\"N\" TOTAL_BACKUP_JOB=\"1\" LAST_INACTIVE_REPORT=\"0\" TOTAL_RESTORE_JOB=\"0\" LAST_BACKUP_REMINDER_REPORT=\"0\""
		+ " ENABLED_MYSQL=\"Y\">";

	@Test
	void readsWritesAndReadsBack() throws Exception
	{
		new File(home, "config").mkdirs();
		Files.writeString(new File(home, "config/config.sys").toPath(), "ID=alice\nPWD=pw\n");
		BackupContext ctx = new BackupContext(home, home);
		String xml = "<ROOT>" + USER + "<CONTACT ID=\"c1\" NAME=\"Bob\" EMAIL=\"bob@example.com\"/></USER>"
			+ "<BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" TRANSFER_BLOCK_SIZE=\"1024\" SCHEDULE_HOST=\"\">"
			+ "<SEL-SOURCE>/data/docs</SEL-SOURCE>"
			+ "<DAILY_SCHEDULE ID=\"s1\" NAME=\"Night\" HOUR=\"21\" MINUTE=\"30\" DURATION=\"8\" BACKUP_TYPE=\"FILE\"/>"
			+ "<FILTER ID=\"f1\" NAME=\"Skip tmp\" TOP_DIR=\"/data/docs\" TYPE=\"WILDCARD\" INCLUDE=\"N\" ONLY=\"N\""
			+ " APPLY_DIR=\"Y\" APPLY_FILE=\"Y\"><PATTERN>*.tmp</PATTERN></FILTER>"
			+ "<RETENTION_POLICY UNIT=\"DAYS\" PERIOD=\"30\"/><FAST_BACKUP ENABLED=\"N\" WORKING_DIR=\"\"/>"
			+ "</BACKUP_SET></ROOT>";

		// The XML is parsed from its UTF-8 bytes, the same form that write produces later.
		UserAccount first = new UserAccount(ctx, new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("alice", first.getLoginName());
		assertTrue(first.isEnabledMySql());
		assertEquals("bob@example.com", ((Contact) first.getContacts().get(0)).getEmail());
		BackupSet set = (BackupSet) first.getBackupSets().get(0);
		assertEquals("Docs", set.getName());
		assertEquals(30, set.getRetentionPolicy().getPeriod());
		DailySchedule night = (DailySchedule) set.getDailySchedules().get(0);
		// HOUR is read into the schedule's time; MINUTE and DURATION are not checked here.
		assertEquals(21, night.getTime().getHour());
		assertEquals("*.tmp", ((Filter) set.getFilters().get(0)).getPatterns().get(0));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		first.write(out);
		UserAccount second = new UserAccount(ctx, new ByteArrayInputStream(out.toByteArray()));
		// The written XML is the failure message, so a mismatch shows exactly what was written.
		assertEquals(first, second, out.toString("UTF-8"));

		// The USER element carries only the error code, and the constructor maps it to
		// PasswordIncorrectException.
		String refused = "<ROOT><USER ERROR=\"PASSWORD_INCORRECT\"/></ROOT>";
		assertThrows(PasswordIncorrectException.class,
			() -> new UserAccount(ctx, new ByteArrayInputStream(refused.getBytes("UTF-8"))));
	}

	@Test
	void cloneWritesTheSetKeyAsItsSource() throws Exception
	{
		new File(home, "config").mkdirs();
		// The BSET-1001 line gives set 1001 a key entry; only the presence of a key element is
		// checked, not its fields.
		Files.writeString(new File(home, "config/config.sys").toPath(), "ID=alice\nPWD=pw\nBSET-1001=30,AES-256,Y,Docs\n");
		String xml = "<ROOT>" + USER + "</USER><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" SCHEDULE_HOST=\"\"><SEL-SOURCE>/data</SEL-SOURCE></BACKUP_SET></ROOT>";
		BackupContext ctx = new BackupContext(home, home);
		// load is called explicitly so that the key line is read before the account is parsed.
		ctx.getServerConfigFile().load();
		UserAccount account = new UserAccount(ctx, new ByteArrayInputStream(xml.getBytes("UTF-8")));
		ByteArrayOutputStream source = new ByteArrayOutputStream(), copy = new ByteArrayOutputStream();
		account.write(source);
		((UserAccount) account.clone()).write(copy);
		// The source account's output must contain an ENCRYPTING_KEY element, since the loaded
		// config has a key for its set.
		assertTrue(source.toString("UTF-8").contains("<ENCRYPTING_KEY"), source.toString("UTF-8"));
		// The clone's XML must match the source's text exactly, key included.
		assertEquals(source.toString("UTF-8"), copy.toString("UTF-8"));
	}
}
