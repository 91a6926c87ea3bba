/*
 * Sets up a file restore and runs it. The constructor adds the restore set's selected files to the
 * context's restore job, creates the temporary folder, and builds the FileRestoreSession with the
 * selected paths and a restore.info file in that folder. run prepares the working folder, logs and
 * notes a subclass-built start message, hands the job's file listing to restoreFiles, and records
 * the outcome in the report and the info file. isCancelled reads the session's running flag, which
 * the session's logger clears on setInterrupt.
 */
package com.ixdaria.obx.core.action;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.cloudbacko.CloudRestoreLocation;
import com.ixdaria.cloudbacko.RestoreContext;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.Logger;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.obc.BlockDB;
import com.ixdaria.obx.core.profile.ProfileGuid;
import com.ixdaria.obx.core.restore.RestoreJobListUtil;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSet;
import com.ixdaria.obx.rpt.AbstractReport;
import com.ixdaria.obx.ui.AdvancedConfirmController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A restore command: builds the restore session from the restore set and context, runs the restore and keeps its report and info file. */
public abstract class RestoreCmdBase implements Runnable
{
	/** The file in the temporary folder where the command notes how the restore ran. */
	public static class InfoFile
	{
		private final File file;

		InfoFile(File file)
		{
			this.file = file;
		}

		public File getFile()
		{
			return file;
		}

		void append(String line) throws IOException
		{
			// Opens in append mode and closes after each line, so lines accumulate across calls;
			// the file is created by the first append.
			try (FileWriter w = new FileWriter(file, true)) {
				w.write(line + System.lineSeparator());
			}
		}
	}

	public final FileRestoreSession sourceSet;
	protected final InfoFile infoFile;
	protected final RestoreSet restoreSet;
	protected final ProfileGuid guid;
	protected final boolean checkDstFreeSpace;
	protected final AdvancedConfirmController.OPTION tmpPolicy;
	protected final AdvancedConfirmController.OPTION prevPolicy;
	protected final AdvancedConfirmController.OPTION newParamPolicy;
	private final AbstractReport report = new AbstractReport() {};

	public RestoreCmdBase(RestoreSet restoreSet, String tempDir, CloudRestoreLocation restoreLoc, UserProfile profile, ProfileGuid guid, RestoreContext restoreContext, boolean checkDstFreeSpace, AdvancedConfirmController.OPTION tmpPolicy, AdvancedConfirmController.OPTION prevPolicy, AdvancedConfirmController.OPTION newParamPolicy) throws Exception
	{
		this.restoreSet = restoreSet;
		this.guid = guid;
		this.checkDstFreeSpace = checkDstFreeSpace;
		this.tmpPolicy = tmpPolicy;
		this.prevPolicy = prevPolicy;
		this.newParamPolicy = newParamPolicy;
		List<String> selected = new ArrayList<String>();
		// Adds to the job's existing list rather than replacing it, so files already selected
		// there stay; the full paths become the session's selection.
		for (RestoreFile f : restoreSet.getSelectedSrc()) {
			restoreContext.restoreJob.getSelectedSrc().add(f);
			selected.add(f.getFullPath());
		}
		File temp = new File(tempDir);
		FileUtil.mkdirs(temp);
		// Options(1) downloads one file at a time; the session wraps restoreContext.logger so that
		// setInterrupt also stops the session.
		sourceSet = new FileRestoreSession(restoreContext.restoreJob, restoreContext.destination, restoreContext.locale, restoreContext.confirmHandler, new FileRestoreSession.Options(1), new FileRestoreSession.Settings(restoreContext.restoreJob.getBackupJob(), temp, selected), restoreContext.logger);
		sourceSet.setRestoreLocation(restoreLoc);
		sourceSet.setProfile(profile);
		infoFile = new InfoFile(new File(temp, "restore.info"));
	}

	protected boolean isBareMetal()
	{
		return false;
	}

	protected abstract String getRestoreStartMsg(String projectName, String username, String restoreFileSetId, String srcFilters, String dstFilters);

	protected void prepareRestore() throws Exception
	{
		FileUtil.mkdirs(sourceSet.restoreJob.getTempWorkingDir());
	}

	protected abstract void restoreFiles(RestoreJobListUtil restoreUtil);

	protected abstract RestoreFileSet createRestoreFileSet(DownloadFileSet downloadFileSet, File destFolder, String destPath, BlockDB bdb, BlockDB workingDB);

	public boolean isCancelled()
	{
		return !sourceSet.isRunning();
	}

	public AbstractReport getReport()
	{
		return report;
	}

	/** Whether a message of level logCtrl is written when the log is set to level. */
	protected boolean isLevelEnabled(Logger.LogCtrl logCtrl, Logger.LogCtrl level)
	{
		// A message passes when its level comes no later in LogCtrl's order than the log's level,
		// e.g. ordinal 1 against 2 passes, 3 against 2 does not.
		return logCtrl.ordinal() <= level.ordinal();
	}

	/** Prepares and runs the restore, then sets the report's status and notes it in the info file. */
	public void run()
	{
		try {
			prepareRestore();
			// Source paths are joined with ';', e.g. /a and /b give "/a;/b"; without a profile the
			// user id passed is "".
			String src = String.join(";", sourceSet.restoreJob.getSelectedSrc().stream().map(RestoreFile::getFullPath).toList());
			String msg = getRestoreStartMsg(restoreSet.getBackupSet().getBackupSetId(), sourceSet.getProfile() == null ? "" : sourceSet.getProfile().getID(), sourceSet.restoreJob.getBackupJob(), src, String.valueOf(sourceSet.getRestoreLocation().getType()));
			sourceSet.logger.report(msg, "", -1);
			infoFile.append(msg);
			restoreFiles(new RestoreJobListUtil(sourceSet.restoreJob));
			// A restore that returns after the session was stopped counts as interrupted, not
			// completed.
			report.status = isCancelled() ? AbstractReport.Status.INTERRUPTED_WITH_ERROR : AbstractReport.Status.COMPLETED;
		} catch (Throwable e) {
			// Throwable is caught so that errors too end with a status and still reach the
			// info-file line below.
			report.status = AbstractReport.Status.INTERRUPTED_WITH_ERROR;
			report.message = e.getMessage();
			sourceSet.logger.error(String.valueOf(e.getMessage()));
		}
		try {
			// Runs after success or failure; a failed write is only logged at debug level and
			// leaves the report unchanged.
			infoFile.append("Status: " + report.status + (report.message == null ? "" : " (" + report.message + ")"));
		} catch (IOException e) {
			sourceSet.logger.debug("[RestoreCmdBase.run] " + e.getMessage());
		}
	}
}
