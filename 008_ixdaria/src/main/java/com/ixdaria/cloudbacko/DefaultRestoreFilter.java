/*
 * Answers restore selection and logging calls by delegating to a file restore session. Job
 * matching and file selection read the session settings, and every log method writes through the
 * session logger. logElapsed calls logMessage, and logMessage calls logError, which builds one
 * prefixed line.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.BackupJobFilter;
import com.ixdaria.obx.core.profile.FileEntry;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;

public class DefaultRestoreFilter implements RestoreItemFilter
{
	protected FileRestoreSession fmext;

	public DefaultRestoreFilter(FileRestoreSession fmext)
	{
		this.fmext = fmext;
	}

	@Override
	public boolean matchesBackupJob(RestoreFileRecord fileRecord, BackupJobFilter backupJobFilter)
	{
		String backupJob = fmext.settings.getBackupJob();
		// A null or empty job setting turns job filtering off, so every record matches.
		if (backupJob == null || "".equals(backupJob))
		{
			return true;
		}

		return backupJobFilter.matches(backupJob, fileRecord.getBackupSource(), fileRecord.getBackupInJob(), fileRecord.getBackupSet());
	}

	@Override
	public boolean isSelected(RestoreFileRecord fileRecord)
	{
		FileEntry dsProfile = new FileEntry(fileRecord.getBackupJob(), fileRecord.getBackupSet(), fileRecord.getBackupSource(), fileRecord.getFilePath());
		return fmext.settings.isSelected(dsProfile);
	}

	@Override
	public void logDebug(String message)
	{
		fmext.logger.debug(message);
	}

	@Override
	public void logInfo(String message, String feature)
	{
		fmext.logger.info(message, feature, -1);
	}

	@Override
	public long logElapsed(String message, long start, Object prefix)
	{
		// A start of zero or less means no timing: the message is logged plain and -1 is returned.
		// For example, a start of 1000 with a current time of 1250 logs "(Time: 250ms)" and
		// returns 1250, which the caller can pass as its next start.
		if (start > 0)
		{
			long end = System.currentTimeMillis();
			logMessage(message + " (Time: " + (end - start) + "ms)", prefix);
			return end;
		}

		logMessage(message, prefix);


		return -1L;
	}

	@Override
	public void logMessage(String message, Object prefix)
	{
		logError(message, null, prefix);
	}

	@Override
	public void logError(String message, Throwable error, Object prefix)
	{
		// A null prefix becomes an empty string, so the line is just the message plus any error
		// text.
		StringBuilder sb = new StringBuilder(prefix != null ? prefix.toString() : "");
		sb.append(message);
		if (error != null)
		{
			sb.append(". Error=").append(ErrorFormatter.format(error));
		}
		fmext.logger.log(sb.toString());
	}

	@Override
	public boolean isRunning()
	{
		return fmext.isRunning();
	}
}
