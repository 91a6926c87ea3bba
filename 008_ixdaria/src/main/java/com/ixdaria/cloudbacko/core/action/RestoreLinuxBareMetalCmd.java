/*
 * Runs a Linux bare-metal restore. It reads the info records stored with the backup, lets a
 * restore wizard turn them into steps, downloads image files through FilesRestoreRunner, runs the
 * other steps, and finally offers a reboot. prepareRestore adds the info files to the selection
 * before the base preparation. restoreFiles collects the records into a sorted map and asks before
 * devices are overwritten. It then walks the steps, waiting for queued downloads before each
 * non-download step. run exports the info file when configured and, after a completed restore,
 * repeats the reboot prompt until the reboot succeeds or the user declines.
 */
package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obc.BlockDB;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.obx.core.restore.file.RestoreFileSetTask;
import com.ixdaria.cloudbacko.CloudRestoreLocation;
import com.ixdaria.cloudbacko.ErrorFormatter;
import com.ixdaria.cloudbacko.LinuxBareMetalRestoreLocation;
import com.ixdaria.cloudbacko.RestoreContext;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.DebugRestoreWizard;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.JsonInfoProvider;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.JsonValueProvider;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.Logger;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalConfig;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreCleanupAction;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreFileAction;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreStep;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreTask;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreWizard;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obx.core.action.RestoreCmdBase;
import com.ixdaria.obx.core.backup.nixbaremetal.Constant;
import com.ixdaria.obx.core.profile.ProfileGuid;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.obx.core.restore.RestoreFileIterator;
import com.ixdaria.obx.core.restore.RestoreJobListUtil;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.RestoreFileSet;
import com.ixdaria.obx.core.restore.file.RestoreLocation;
import com.ixdaria.obx.rpt.AbstractReport;
import com.ixdaria.obx.ui.AdvancedConfirmController;
import com.ixdaria.obx.ui.ConfirmUi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Restore the Linux Bare Metal backup data
 * 
 */
public class RestoreLinuxBareMetalCmd extends RestoreCmdBase
{
	private ConfirmUi confirmUi = null;
	/**
	 * Reboot step taken from the wizard in restoreFiles. run offers a reboot only when it is set.
	 */
	private RestoreStep restoreStep = null;

	public RestoreLinuxBareMetalCmd(RestoreSet restoreSet, String tempDir, CloudRestoreLocation restoreLoc, UserProfile profile, ProfileGuid guid, RestoreContext restoreContext, boolean checkDstFreeSpace, AdvancedConfirmController.OPTION tmpPolicy, AdvancedConfirmController.OPTION prevPolicy, AdvancedConfirmController.OPTION newParamPolicy, ConfirmUi restoreListener) throws Exception
	{
		super(restoreSet, tempDir, restoreLoc, profile, guid, restoreContext, checkDstFreeSpace, tmpPolicy, prevPolicy, newParamPolicy);
		this.confirmUi = restoreListener;
	}

	@Override
	protected boolean isBareMetal()
	{
		return true;
	}

	/**
	 * Always throws a checked Exception, left undeclared by SneakyThrows, so every call to
	 * createRestoreFileSet below ends in that exception.
	 */
	@SneakyThrows
	protected RestoreFileSetTask getRestoreFileSet(DownloadFileSet downloadFileSet, File destFolder, String destPath, BlockDB bdb, BlockDB workingDB)
	{
		throw new Exception("[RestoreLinuxBareMetalCmd.getRestoreFileSet] Operation not support");
	}

	/**
	 * The alternate check comes before the original one. A location that is neither, or is not a
	 * LinuxBareMetalRestoreLocation, raises a RuntimeException.
	 */
	@Override
	protected String getRestoreStartMsg(String projectName, String username, String restoreFileSetId, String srcFilters, String dstFilters)
	{
		RestoreLocation restoreLocation = sourceSet.getRestoreLocation();

		if (restoreLocation instanceof LinuxBareMetalRestoreLocation) {
			LinuxBareMetalRestoreLocation loc = (LinuxBareMetalRestoreLocation) restoreLocation;
			if (loc.isAlternate()) {
				return ObcRes.messages.getMessage("RESTORE_START_NIX_BARE_METAL_ALT", projectName, username, srcFilters, dstFilters);
			} else if (loc.isOriginal()) {
				return ObcRes.messages.getMessage("RESTORE_START_NIX_BARE_METAL_ORI", projectName, username, srcFilters, dstFilters);
			} else {
				throw new RuntimeException("[RestoreLinuxBareMetalCmd.getRestoreStartMsg] Unknown restore type.");
			}
		} else {
			throw new RuntimeException("[RestoreLinuxBareMetalCmd.getRestoreStartMsg] RestoreLocation.LinuxBareMetal is required.");
		}
	}

	@Override
	protected void prepareRestore() throws Exception
	{
		// Lists every file of the backup job with empty filters, then appends each INFO_FILE entry
		// to the selected sources before the base preparation runs.
		Collection<RestoreFile> inputs = sourceSet.restoreJob.getCloudRestoreListUtil().listFiles(sourceSet.restoreJob.getBackupJob(), "", "", "", "");

		// Add INFO_FILE to restore selection
		ArrayList selectedSrc = sourceSet.restoreJob.getSelectedSrc();
		for (RestoreFile f : inputs) {
			if (Constant.NodeType.parseTypeByName(f.getName()) == Constant.NodeType.INFO_FILE) {
				selectedSrc.add(f);
			}
		}

		super.prepareRestore();
	}

	@Override
	@SneakyThrows
	protected void restoreFiles(RestoreJobListUtil restoreUtil)
	{
		// A null or empty wizard version stops the restore with the recovery-media message.
		String version = NixBareMetalConfig.restoreWizardVersion;
		if (version == null || "".equals(version)) {
			throw new Exception(ObcRes.messages.getMessage("BS_NIX_BARE_METAL_RUN_RESTORE_BY_RECOVERY_MEDIA"));
		}
		sourceSet.logger.debug("Restore wizard version : " + version);

		if (!(sourceSet.getRestoreLocation() instanceof LinuxBareMetalRestoreLocation)) {
			throw new RuntimeException("[RestoreLinuxBareMetalCmd.restoreFiles] RestoreLocation.LinuxBareMetal is required");
		}

		LinuxBareMetalRestoreLocation rl = (LinuxBareMetalRestoreLocation) sourceSet.getRestoreLocation();
		boolean enabled = rl.isEnabled();
		boolean alt = rl.isAlternate();

		// The TreeMap keeps keys sorted, and a key seen again replaces its earlier value.
		Map<String, Object> infoSet = new TreeMap<String, Object>();

		// Retrieve JSON INFO_FILE
		{
			RestoreFileIterator iterator = restoreUtil.getFileIterator();
			try {
				// Cancellation ends the scan early and leaves the map partly filled. The iterator
				// is closed in every case.
				while (iterator.hasNext() && !isCancelled()) {
					BackupFile bf = (BackupFile) iterator.next();
					if (!bf.isFile()) {
						continue;
					}

					String filePath = bf.getName();
					if (Constant.NodeType.parseTypeByName(filePath) != Constant.NodeType.INFO_FILE) {
						continue;
					}

					String key = Constant.NodeType.removePrefix(filePath);

					// Both kinds of record are carried in the file's ex-mail-id field. For an .img
					// key, the string and the backup file go to RDDumpInfo. Otherwise the string
					// is parsed as a JSON object, and each array value is stored under its own key
					// while other values are dropped; for example, {"a":[1],"b":2} adds only "a".
					if (key.endsWith(".img")) {
						infoSet.put(key, new RDDumpInfo(this, bf.getExMailId(), bf));
					} else {
						JSONObject m = new JSONObject(bf.getExMailId());
						for (String k : m.keySet()) {
							JSONArray v = m.optJSONArray(k);
							if (v != null) {
								infoSet.put(k, new JsonArrayHolder(v));
							}
						}
					}
				}
			}
			finally {
				iterator.close();
			}
		}

		// Print JSON INFO_FILE
		{
			// Logs the collected records at debug level, using getJsonValue for entries that
			// provide one.
			JSONObject o = new JSONObject();
			JsonValueProvider jvp;
			for (Map.Entry<String, Object> entry : infoSet.entrySet()) {
				if (entry.getValue() instanceof JsonValueProvider) {
					jvp = (JsonValueProvider) entry.getValue();
					o.put(entry.getKey(), jvp.getJsonValue());
				} else {
					o.put(entry.getKey(), entry.getValue());
				}
			}
			sourceSet.logger.debug("[ORI JSON INFO] " + o.toString());

			o.clear();
			o = null;
		}

		// The wizard works in _nbm and image files are downloaded into _dd, both under the job's
		// temporary working directory.
		File restoreTmpDir = new File(sourceSet.restoreJob.getTempWorkingDir(), "_nbm");
		File workingDir = new File(sourceSet.restoreJob.getTempWorkingDir(), "_dd");

		// Adapter sending wizard and runner logs to the source set's logger. log lines also go
		// into the report, and cancellation follows this command.
		Logger logger = new Logger() {
			@Override
			public void log(String msg)
			{
				sourceSet.logger.report(msg, "", -1);
				sourceSet.logger.info(msg);
			}

			@Override
			public void debug(String msg)
			{
				sourceSet.logger.debug(msg);
			}

			@Override
			public void error(Throwable e)
			{
				sourceSet.logger.error(e.getMessage());
				sourceSet.logger.debug(ErrorFormatter.format(e));
			}

			@Override
			public boolean isEnabled(Logger.LogCtrl logCtrl)
			{
				return isLevelEnabled(logCtrl, Logger.LogCtrl.NORMAL);
			}

			@Override
			public boolean isCancelled()
			{
				return RestoreLinuxBareMetalCmd.this.isCancelled();
			}

			@Override
			public String format(String info)
			{
				return info;
			}
		};

		// Prepare restore task list
		RestoreWizard restoreWizard = RestoreWizard.create(restoreTmpDir);
		FilesRestoreRunner runner = null;
		try {
			restoreWizard.setLogger(logger);
			restoreWizard.prepare();
			logRestoreState(restoreWizard, "StartJob");
			// Stored for run, which executes it only after a completed restore.
			restoreStep = restoreWizard.getRebootStep();

			// Debug mode hands the whole restore to DebugRestoreWizard on its own thread and polls
			// every 500 ms until that thread ends. The step loop below is not run.
			if (NixBareMetalConfig.debugMode) {
				// Run in debug mode
				sourceSet.logger.info("Run debug restore wizard");

				runner = new DebugDumpManager(this, workingDir);

				Thread t = DebugRestoreWizard.start(restoreWizard, infoSet, runner, enabled, alt, workingDir, false);
				Sleeper sleeper = new Sleeper();
				while (t != null && t.isAlive()) {
					sleeper.sleep(500L);
				}
				return;
			}

			if (isCancelled()) {
				return;
			}

			List<String> warnings = new LinkedList<>();
			// Planning problems are appended to warnings, which are added to the destroy-devices
			// question below.
			Map<String, RestoreStep> restoreTasks = restoreWizard.createRestoreSteps(infoSet, enabled, alt, workingDir, sourceSet.tempDb, confirmUi, 17179869184L, warnings);
			if (restoreWizard.getWorkTemp().isNew()) {
				logRestoreState(restoreWizard, "NewWorkTemp");
			}

			if (isCancelled()) {
				return;
			}

			String msg = "";
			for (String w : warnings) {
				msg += "\n" + w;
			}
			// An answer other than YES or YES_TO_ALL logs a warning and sets the logger's
			// interrupt flag instead of returning from this method.
			AdvancedConfirmController.OPTION option = sourceSet.confirm(AdvancedConfirmController.Mode.DEFAULT.getMask(), 3, new String[]{ObcRes.messages.getMessage("BS_NIX_BARE_METAL_QUESTION_DESTROY_DEVICES") + msg});
			if (isCancelled()) {
				return;
			}
			if (AdvancedConfirmController.OPTION.YES != option && AdvancedConfirmController.OPTION.YES_TO_ALL != option) {
				sourceSet.logger.warn(ObcRes.messages.getMessage("BS_NIX_BARE_METAL_NOT_DESTROY_DEVICES"));
				sourceSet.logger.setInterrupt("Set interrupt by user skip to destroy device(s)");
			}

			// Download steps are only queued on the runner, which is created on first use. Every
			// other step first waits for queued downloads, and a cleanup step also destroys the
			// runner's restorer. Cancellation is checked before each step and again just before it
			// executes.
			for (RestoreStep task : restoreTasks.values()) {
				if (isCancelled()) {
					return;
				}

				if (task instanceof RestoreFileAction) {
					if (runner == null) {
						runner = new FilesRestoreRunner(this, workingDir);
					}

					runner.restoreFile(logger, (RestoreFileAction) task);

					continue;
				}

				if (runner != null) {
					runner.waitForCompletion();
				}

				if (task instanceof RestoreCleanupAction && runner != null) {
					runner.cleanUp(logger);
				}

				if (isCancelled()) {
					return;
				}

				task.execute();
			}
		}
		finally {
			// EndJob state is logged only for a restore not marked completed. The inner finally
			// closes the wizard even if the runner cleanup throws.
			try {
				if (!isCompleted()) {
					logRestoreState(restoreWizard, "EndJob");
				}
				if (runner != null) {
					runner.cleanUp(logger);
					runner = null;
				}
			}
			finally {
				restoreWizard.close();
			}
		}
	}

	/**
	 * Gathers the JSON info of each task that provides it, under the task's key, and logs it at
	 * debug level. A task whose info fails only adds its stack trace to the debug log.
	 */
	private void logRestoreState(RestoreWizard restoreWizard, String stage)
	{
		Map<Integer, List<RestoreTask>> m = restoreWizard.getTasks(true);
		JSONObject o = new JSONObject();
		for (List<RestoreTask> ll : m.values()) {
			for (RestoreTask t : ll) {
				if (t instanceof JsonInfoProvider) {
					try {
						o.put(((JsonInfoProvider) t).getKey(), ((JsonInfoProvider) t).getInfo().toJson());
					} catch (Throwable e) {
						sourceSet.logger.debug(ErrorFormatter.format(e));
					}
				}
			}
		}
		sourceSet.logger.debug("[CURR JSON INFO][" + stage + "] " + o.toString());
		o.clear();
		o = null;

		m.clear();
		m = null;
	}

	/**
	 * Completed with warnings also counts as completed.
	 */
	private boolean isCompleted()
	{
		AbstractReport.Status status = getReport().getStatus();
		return status == AbstractReport.Status.COMPLETED || status == AbstractReport.Status.COMPLETED_WITH_WARNING;
	}

	@Override
	public void run()
	{
		// Runs the restore through the base class first; the export and the reboot prompt follow
		// it.
		super.run();

		// Export INFO_FILE
		try {
			// When an export folder is configured, the info file is copied into a subfolder named
			// by the profile ID. Any failure is printed and does not stop the reboot prompt.
			final String OUT_FOLDER = NixBareMetalConfig.infoExportDir;
			if (OUT_FOLDER != null && !"".equals(OUT_FOLDER)) {
				File d = new File(OUT_FOLDER, sourceSet.getProfile().getID());
				if (!FileUtil.exists(d)) {
					FileUtil.mkdirs(d);
				}
				FileUtil.copy(infoFile.getFile(), new File(d, infoFile.getFile().getName()));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Without a reboot step, run ends here.
		if (restoreStep == null) {
			return;
		}

		// Reboot the machine
		if (isCompleted()) {
			String msg = ObcRes.messages.getMessage("BS_NIX_BARE_METAL_QUESTION_REBOOT_SYSTEM_NOW");
			String opMsg = msg;
			// After each failed reboot attempt the question is asked again with the error message
			// appended. This repeats until the step succeeds or the user gives an answer other
			// than YES or YES_TO_ALL.
			do {
				AdvancedConfirmController.OPTION option = sourceSet.confirm(AdvancedConfirmController.Mode.DEFAULT.getMask(), 3, new String[]{opMsg});
				if (AdvancedConfirmController.OPTION.YES != option && AdvancedConfirmController.OPTION.YES_TO_ALL != option) {
					return;
				}

				try {
					restoreStep.execute();

					// successfully call the reboot
					return;
				} catch (Throwable e) {
					opMsg = msg + " (" + e.getMessage() + ")";
				}
			} while (true);
		}
	}

	@Override
	protected RestoreFileSet createRestoreFileSet(DownloadFileSet downloadFileSet, File destFolder, String destPath, BlockDB bdb, BlockDB workingDB)
	{
		return getRestoreFileSet(downloadFileSet, destFolder, destPath, bdb, workingDB);
	}
}
