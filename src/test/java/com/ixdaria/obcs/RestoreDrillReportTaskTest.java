/*
 * Tests the restore-drill report mail using a local SMTP sink that saves each received message as
 * a file. The fixture has one backup set with one local destination and an in-memory
 * RestoreDrillManager. The manager's rowIterator feeds the rows list to the task, and its
 * markReported writes set, destination and start time into reported, so each test can check which
 * drills were marked. The settings ask for mail only about drills with corrupted data, sent
 * through the sink's port to one recipient.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.afc.mail.MailAddress;
import com.ixdaria.afc.mail.MailServer;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.obx.core.App;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.util.restoredrill.EndStatus;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillJob;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillManager;
import com.ixdaria.obx.util.restoredrill.management.RowIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.mail.SmtpSink;

class RestoreDrillReportTaskTest
{
	@TempDir
	Path home;

	private SmtpSink sink;

	private App app;

	private ReportSettings settings;

	/**
	 * The rows the manager returns, in insertion order; each test adds its rows before calling
	 * sendReport.
	 */
	private final List<RestoreDrillJob.Row> rows = new ArrayList<>();

	/**
	 * One entry per markReported call, as set ID, destination ID and start time joined by slashes.
	 */
	private final List<String> reported = new ArrayList<>();

	private final RestoreDrillManager<RestoreDrillJob, RestoreDrillJob.Row> jobs = new RestoreDrillManager<>()
	{
		public RowIterator rowIterator()
		{
			// A new iterator is made on each call, so rows added between sendReport calls are seen
			// by the next one.
			Iterator<RestoreDrillJob.Row> it = rows.iterator();
			return new RowIterator()
			{
				public boolean hasNext() { return it.hasNext(); }
				public Object nextRow() { return it.next(); }
			};
		}

		public void markReported(String id, String backupSetID, String destinationID, long startTime)
		{
			reported.add(backupSetID + "/" + destinationID + "/" + startTime);
		}
	};

	@BeforeEach
	void setUp() throws Exception
	{
		// Port 0 lets the sink choose a free port, read back by getPort when the mail server
		// settings are built.
		sink = new SmtpSink(home.resolve("mail").toFile(), 0);
		LocalDestination dest = new LocalDestination();
		dest.setID("d1");
		dest.setName("Local disk");
		BackupSet set = new BackupSet();
		set.setID("1");
		set.setName("Documents");
		set.getDestinationList().add(dest);
		UserProfile profile = new UserProfile();
		List<BackupSet> sets = new ArrayList<>();
		sets.add(set);
		profile.setBackupSetList(sets);
		// The profile holds only set 1 with destination d1, so only rows that name these can be
		// matched to the set and destination names shown in the mail.
		app = new App(profile, Locale.ENGLISH);

		settings = new ReportSettings();
		settings.setEnabled(true);
		settings.setRestoreDrillReportEnabled(true);
		settings.setRestoreDrillReportType("EVERY_RESTORE_DRILL_WITH_CORRUPTED_DATA");
		settings.getSmtpSettings().add(new MailServer("127.0.0.1", sink.getPort(), null, null, false, new MailAddress("obcs@localhost")));
		settings.getRecipients().add(new MailAddress("admin@localhost"));
	}

	@AfterEach
	void tearDown() throws Exception
	{
		sink.close();
	}

	private RestoreDrillJob.Row row(EndStatus status, long start)
	{
		// The row ID is built from the start time, so each row in a test is distinct, and the row
		// ends one minute after it starts.
		RestoreDrillJob.Row row = new RestoreDrillJob.Row("job" + start, "u1", "1", "d1", start);
		row.setDrillType("FULL");
		row.setEndStatus(status);
		row.setEndTime(start + 60000);
		row.setResult(2048, 2, 0, 0, 2, 1);
		return row;
	}

	/** The message's recipients, subject and decoded body. */
	static String text(File eml) throws Exception
	{
		try (InputStream in = new FileInputStream(eml))
		{
			MimeMessage m = new MimeMessage(null, in);
			// Joins the To header values with commas, then adds the subject and the body, so a
			// single contains check covers all three.
			return m.getHeader("To", ",") + "\n" + m.getSubject() + "\n" + m.getContent();
		}
	}

	@Test
	void mailsCorruptedDrillsOnceAnHour() throws Exception
	{
		rows.add(row(EndStatus.SUCCESS, 1000L));
		rows.add(row(EndStatus.INVALID_DETECTED, 5000L));
		ReportLogger logger = new ReportLogger(System.out);
		RestoreDrillSummaryLog summary = new RestoreDrillSummaryLog(app, home.toFile(), logger);
		RestoreDrillReportTask task = new RestoreDrillReportTask(logger, jobs, summary);

		// No earlier run is in the summary log, so the task is due at once.
		assertEquals(0L, task.getRunDelay(settings));
		task.sendReport(app, new ReportJob("RestoreDrillReport", System.currentTimeMillis()), settings, home.resolve("report").toFile());

		assertEquals(1, sink.getMessages().size());
		String mail = text(sink.getMessages().get(0));
		assertTrue(mail.contains("admin@localhost"));
		assertTrue(mail.contains("Documents") && mail.contains("Local disk") && mail.contains("Invalid data detected"));
		// The successful drill is left out because the report type asks only for drills with
		// corrupted data.
		assertFalse(mail.contains("Completed"));
		// Only the corrupted drill is marked, keyed by set 1, destination d1 and its start time of
		// 5000.
		assertEquals(List.of("1/d1/5000"), reported);
		// No lock file is left in the report folder after the run.
		assertFalse(new File(home.toFile(), "report/RestoreDrillReport.lock").exists());

		// the run is kept in the summary log, so a new scheduler waits for the hour too
		long delay = new RestoreDrillReportTask(logger, jobs, new RestoreDrillSummaryLog(app, home.toFile(), logger)).getRunDelay(settings);
		// The new task waits almost the full hour: more than 59 minutes and at most 60.
		assertTrue(delay > 59 * 60 * 1000L && delay <= 60 * 60 * 1000L);
	}

	@Test
	void aDrillOfARemovedSetLeavesTheOthersInTheReport() throws Exception
	{
		// Set 9 is not in the profile, so this drill cannot be matched to a set name.
		RestoreDrillJob.Row gone = new RestoreDrillJob.Row("job500", "u1", "9", "d1", 500L);
		gone.setEndStatus(EndStatus.INVALID_DETECTED);
		rows.add(gone);
		rows.add(row(EndStatus.INVALID_DETECTED, 5000L));
		ReportLogger logger = new ReportLogger(System.out);
		RestoreDrillReportTask task = new RestoreDrillReportTask(logger, jobs, new RestoreDrillSummaryLog(app, home.toFile(), logger));
		task.sendReport(app, new ReportJob("RestoreDrillReport", System.currentTimeMillis()), settings, home.resolve("report").toFile());

		assertEquals(1, sink.getMessages().size());
		// The unmatched drill is neither mailed nor marked, and the matched one is still reported.
		assertEquals(List.of("1/d1/5000"), reported);
	}

	@Test
	void noMailWhenNothingIsDueOrLockedOrOff() throws Exception
	{
		rows.add(row(EndStatus.SUCCESS, 1000L));
		ReportLogger logger = new ReportLogger(System.out);
		RestoreDrillReportTask task = new RestoreDrillReportTask(logger, jobs, new RestoreDrillSummaryLog(app, home.toFile(), logger));
		// With only a successful drill nothing fits the report type, so no mail is sent.
		task.sendReport(app, new ReportJob("RestoreDrillReport", 0L), settings, home.resolve("report").toFile());
		assertTrue(sink.getMessages().isEmpty());

		rows.add(row(EndStatus.INVALID_DETECTED, 5000L));
		Files.createDirectories(home.resolve("report"));
		// A lock file already in the report folder stops the run even though a corrupted drill is
		// now waiting, and nothing is marked.
		Files.writeString(home.resolve("report/RestoreDrillReport.lock"), "10.0.0.9");
		task.sendReport(app, new ReportJob("RestoreDrillReport", 0L), settings, home.resolve("report").toFile());
		assertTrue(sink.getMessages().isEmpty());
		assertTrue(reported.isEmpty());

		settings.setRestoreDrillReportEnabled(false);
		// Turning the restore-drill report off makes getRunDelay return -1.
		assertEquals(-1L, task.getRunDelay(settings));
	}
}
