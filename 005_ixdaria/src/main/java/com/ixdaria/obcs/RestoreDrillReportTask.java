/*
 * Builds and e-mails a report of the restore drill jobs held by a job manager, filtered by the
 * configured report type. A caller asks getRunDelay how long to wait: 0 means run now and -1 means
 * the report is disabled. sendReport then takes a lock file in the report directory, records the
 * run in the summary log, turns each matching job into a ReportRow and mails them all in one
 * message. Rows are marked reported through the job manager only after a successful send. An empty
 * row list sends no mail at all.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.mail.SMTPMailer;
import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.afc.util.SizeFormat;
import com.ixdaria.obx.core.App;
import com.ixdaria.obx.core.i18n.Messages;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cpf.policy.userSettings.EmailReportSettings;
import com.ixdaria.obx.util.restoredrill.EndStatus;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillJob;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillManager;
import com.ixdaria.obx.util.restoredrill.management.RowIterator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <pre>
 * 
 * RestoreDrillReportTask sends the restore drill report by e-mail
 * based on the report settings.
 * 
 * </pre>
 */
public class RestoreDrillReportTask
{
	private ReportLogger logger;

	/**
	 * Only matters when RuntimeFlags.runImmediately is set: the first enabled getRunDelay call
	 * flips it and returns 0, and later calls fall through to the summary log's delay.
	 */
	private boolean skippedOnce;

	private RestoreDrillSummaryLog summaryLog;

	/**
	 * May be null, in which case sendReport returns without locking, logging or recording a run.
	 */
	private RestoreDrillManager<?, ?> jobManager;

	public RestoreDrillReportTask(ReportLogger logger, RestoreDrillManager<?, ?> jobManager, RestoreDrillSummaryLog summaryLog)
	{
		this.logger = logger;
		this.summaryLog = summaryLog;
		skippedOnce = false;
		this.jobManager = jobManager;
	}

	/**
	 * Returns -1 unless both global reporting and the restore drill report are enabled. Otherwise
	 * it returns the milliseconds left until one hour has passed since the last recorded run, or 0
	 * when the report is due.
	 */
	public long getRunDelay(ReportSettings reportSettings)
	{
		if (reportSettings.isEnabled() && reportSettings.isRestoreDrillReportEnabled())
		{
			if (RuntimeFlags.runImmediately)
			{
				if (!skippedOnce)
				{
					skippedOnce = true;
					// Always allow the first one to run
					return 0L;
				}
			}
			// The argument is an interval in hours. For example, a last run 20 minutes ago yields
			// about 2,400,000 ms.
			return summaryLog.getRemainingDelay(1);
		}
		return -1;
	}

	/**
	 * Another holder of the lock makes this call return after logging the holder's IP. The lock is
	 * started before any work and released in finally, so an exception while collecting or mailing
	 * still frees it.
	 */
	@SuppressWarnings("resource")
	public void sendReport(App gApp, ReportJob task, ReportSettings reportSettings, File reportDir)
	{
		if (jobManager == null)
		{
			return;
		}

		File lockFile = ReportFiles.getLockFile(reportDir, "RestoreDrillReport");
		ReportFile lock = new ReportFile(lockFile, "", gApp.getLocale());
		if (lock.isLocked())
		{
			String lockerIP = lock.getLockerIP();
			String msg = Messages.getMessage("SKIP_RESTORE_DRILL_REPORT", gApp.getLocale(), new Object[] { lockerIP });
			logger.warn("RestoreDrill.doAction", msg);
			return;
		}
		try
		{
			lock.start();

			String msg = Messages.getMessage("START_SENDING_RESTORE_DRILL_REPORT", gApp.getLocale());
			logger.info("RestoreDrill.doAction", msg);
			long timestamp = System.currentTimeMillis();

			// The run is recorded before rows are collected or mailed, so a run that sends nothing
			// or fails to send still restarts the one-hour wait.
			summaryLog.recordRun(timestamp);
			ArrayList<ReportRow> rows = collectReportRows(gApp, reportSettings.getRestoreDrillReportType());
			sendReportEmail(gApp, rows, timestamp, reportSettings);

			msg = Messages.getMessage("FINISHED_SENDING_RESTORE_DRILL_REPORT", gApp.getLocale());
			logger.info("RestoreDrill.doAction", msg);
		}
		finally
		{
			lock.release();
		}
	}

	/**
	 * Returns an empty list when the report type names no enum constant. An exception while
	 * iterating is logged, and the rows gathered up to that point are still returned.
	 */
	private ArrayList<ReportRow> collectReportRows(App gApp, String reportType)
	{
		ArrayList<ReportRow> rows = new ArrayList<>();
		try
		{
			EmailReportSettings.RestoreDrillReportType requiredReportType = null;
			try
			{
				// valueOf throws for an unknown name and for null. Both are swallowed and leave
				// the type null, which yields no rows.
				requiredReportType = EmailReportSettings.RestoreDrillReportType.valueOf(reportType);
			}
			catch (Throwable t)
			{
				// ignore
			}

			if (requiredReportType == null)
			{
				return rows;
			}

			Locale locale = gApp.getLocale();
			// Falls back to English so the language code passed to getDateTimePattern is never
			// taken from a null locale.
			if (locale == null)
			{
				locale = Locale.ENGLISH;
			}
			TimeZone tz = TimeZone.getDefault();
			String dateTimeFormatPattern = DateUtil.getDateTimePattern(locale.getLanguage(), true, true, true);

			RowIterator itr = jobManager.rowIterator();
			while (itr.hasNext())
			{
				RestoreDrillJob.Row job = (RestoreDrillJob.Row) itr.nextRow();

				EndStatus endStatus = job.getEndStatus();
				// Only the corrupted-data type filters. It keeps jobs whose end status is
				// INVALID_DETECTED, and every other type includes all jobs.
				if (requiredReportType == EmailReportSettings.RestoreDrillReportType.EVERY_RESTORE_DRILL_WITH_CORRUPTED_DATA)
				{
					if (endStatus != EndStatus.INVALID_DETECTED)
					{
						continue;
					}
				}

				// Skips jobs whose backup set ID is no longer found in the current profile.
				BackupSet backupSet = gApp.getProfile().getBackupSet(job.getBackupSetID());
				if (backupSet == null)
				{
					continue;
				}
				String statusText = Messages.getMessage(getStatusKey(job.getEndStatus()), gApp.getLocale());
				// Size text is followed by the item count in parentheses, as in the formatted size
				// of getRestoredSize() then " (12)" for 12 restored items.
				String restoredCountAndSize = SizeFormat.formatSize(job.getRestoredSize()) + " (" + job.getRestoredCount() + ")";
				String skippedCountAndSize = SizeFormat.formatSize(job.getSkippedSize()) + " (" + job.getSkippedCount() + ")";
				// Start and end are rendered with the same locale pattern in the JVM default time
				// zone and joined with " - ".
				String sessionInfo = DateUtil.formatDate(new Date(job.getStartTime()), dateTimeFormatPattern, locale, tz) + " - " + DateUtil.formatDate(new Date(job.getEndTime()), dateTimeFormatPattern, locale, tz);

				ReportRow row = new ReportRow(job.getID(), job.getBackupSetID(), backupSet.getName(), //
					job.getDestinationID(), backupSet.getDestination(job.getDestinationID()).getName(), job.getDrillType(), //
					statusText, job.getStartTime(), job.getEndTime(), sessionInfo, //
					restoredCountAndSize, skippedCountAndSize, //
					Long.toString(job.getFileCount()), Long.toString(job.getFolderCount()));

				rows.add(row);
			}
		}
		catch (Exception e)
		{
			String msg = Messages.getMessage("GET_DESTINATION_STORAGE_FAILED", gApp.getLocale(), new Object[] { e.getMessage() });
			logger.warn("RestoreDrillReport.getRestoreDrill", msg);
		}
		return rows;
	}

	/**
	 * Maps each of the six known end statuses to its message key. Any other value, including null,
	 * returns "--", which collectReportRows still passes to Messages as a key.
	 */
	public static String getStatusKey(EndStatus status)
	{
		if (EndStatus.SUCCESS == status)
		{
			return "RES_JOB_OK_STATUS_KEY";
		}
		else if (EndStatus.WARN == status)
		{
			return "RES_JOB_COMPLETED_WITH_WARN_STATUS_KEY";
		}
		else if (EndStatus.ERROR == status)
		{
			return "RES_JOB_ERROR_STATUS_KEY";
		}
		else if (EndStatus.INVALID_DETECTED == status)
		{
			return "RES_JOB_INVALID_DETECTED_STATUS_KEY";
		}
		else if (EndStatus.INTERRUPTED == status)
		{
			return "RES_JOB_USER_INTERRUPTED_STATUS_KEY";
		}
		else if (EndStatus.UNVERIFIABLE_DETECTED == status)
		{
			return "RES_JOB_UNVERIFIABLE_DETECTED_STATUS_KEY";
		}
		return "--";
	}

	/**
	 * The body is the header, then one message block per row in list order, then the footer. Only
	 * an IOException from the send is caught here.
	 */
	private void sendReportEmail(App gApp, ArrayList<ReportRow> rows, long timestamp, ReportSettings reportSettings)
	{
		if (rows.isEmpty())
		{
			return; // do not send email for empty rows
		}

		boolean isOK = false;
		String subject = Messages.getMessage("EMAIL_RESTORE_DRILL_SUBJECT_NO_PRODUCT_TYPE", gApp.getLocale(), new Object[] { SystemInfo.getLocalhostName(), EmailTemplates.formatDate(timestamp) });
		String body = EmailTemplates.getHeader(gApp);
		for (ReportRow row : rows)
		{
			body += this.getRowBody(gApp, row);
		}
		body += EmailTemplates.getFooter(gApp);
		try
		{
			SMTPMailer.send(reportSettings.getSmtpSettings(), reportSettings.getRecipients(), subject, body);
			isOK = true;

			String msg = Messages.getMessage("SEND_RESTORE_DRILL_ERROR_WARNING_REPORT_SUCCESSFUL", gApp.getLocale(), new Object[] { reportSettings.getEmail() });

			logger.info("RestoreDrill.send", msg);
		}
		catch (IOException e)
		{
			String msg = Messages.getMessage("SEND_RESTORE_DRILL_ERROR_WARNING_REPORT_FAILED", gApp.getLocale(), new Object[] { reportSettings.getEmail(), e.getMessage() });
			logger.warn("RestoreDrill.send", msg);
		}
		if (isOK)
		{
			// Mark the rows as reported only after the e-mail was sent
			try
			{
				// Marking stops at the first failing row. That exception is logged, not rethrown,
				// so the rows after it stay unmarked.
				this.markRowsReported(rows);
			}
			catch (Exception e)
			{
				logger.warn("RestoreDrill.send", e.getMessage());
			}
		}
	}

	private String getRowBody(App gApp, ReportRow row)
	{
		// The argument order must match the placeholders of EMAIL_RESTORE_DRILL_BODY. The start
		// time is formatted through RestoreDrillManager, while the end time is passed as the raw
		// long.
		return Messages.getMessage("EMAIL_RESTORE_DRILL_BODY", gApp.getLocale(), new Object[] { RestoreDrillManager.formatTime(row.getStartTime()), row.getBackupSetName(), row.getDestinationName(), row.getDrillType(), row.getStatusText(), row.getEndTime(), row.getSessionInfo(), row.getRestoredCountAndSize(), row.getSkippedCountAndSize(), row.getFileCount() });
	}

	private void markRowsReported(List<ReportRow> rows)
	{
		for (ReportRow row : rows)
		{
			// Each job is identified to the manager by its ID, backup set ID, destination ID and
			// start time together.
			jobManager.markReported(row.getID(), row.getBackupSetID(), row.getDestinationID(), row.getStartTime());
		}
	}
}
