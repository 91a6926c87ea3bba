/*
 * Runs each backup in a child JVM. runBackup first filters out repeats and handles initiated
 * backups, then arms a timed gate for periods with time left and builds the java command line.
 * When no bundled jvm was found it launches plain "java", with legacy options building an absolute
 * class path. MAPI and VMware sets switch to the jvm32/jre32 executable and may run as the set's
 * user. Output and completion come back through ProcessCallback to BackupEventListener2. The
 * method is synchronized, so launches never overlap.
 */
package com.ixdaria.obcs;

import java.io.File;
import com.ixdaria.afc.util.Gate;

/**
 * Scheduler that runs each backup job of the backup set in a separate Java
 * process.
 */
public class BasicBSetScheduler extends AbstractBSetScheduler
{

	/**
	 * Turns the only lowercase 'r' into 'R', giving "RunBackupSet". It follows -cp in the launch
	 * arguments, so the child JVM takes it as the main class.
	 */
	private static final String runBackupSetArg = "runBackupSet".replace(
		'r',
		'R');

	public BasicBSetScheduler(AppEnvironment env, BackupSet2 bs, OutputListener p)
	{
		super(env, bs, p);
	}

	protected synchronized void runBackup(ScheduledPeriod period)
	{

		long now = System.currentTimeMillis();

		// schedules without interval: at most one run within 5 minutes
		if (!period.hasInterval) {
			// 300000 ms is 5 minutes; a period without interval arriving 4 minutes after the last
			// run is dropped.
			if ((now - this.lastRunTime) < 300000) {
				return;
			}

			// handle interval based schedules
		} else {
			// same start time as the last run:
			// we have already run it.
			if (period.startTime == lastScheduledTime) {
				return;
			}
		}

		// Initiated backups are skipped while the IPC client reports a backup running; skipWarned
		// limits the message to once per busy spell.
		if ("Initiate Backup".equals(period.name)) {

			if (isRunning()) {
				if (!this.skipWarned) {
					logMessage(
						"Backup is still running. Initiated backup skipped.",
						"BasicBSetScheduler.runBackup");
					this.skipWarned = true;
				}
				return;
			}

			this.skipWarned = false;

			logMessage("Wake Up ...", "BasicBSetScheduler.runBackup");
			logMessage(
				"Start running server initiated backup.",
				"BasicBSetScheduler.runBackup");

		} else {

			logMessage("Wake Up ...", "BasicBSetScheduler.runBackup");
		}

		// If remain <= 0, or the schedule has an interval, the job gets no stopper and runs to
		// completion.
		long remain = period.endTime - now;

		ProcessCallback callback = new ProcessCallback();

		BackupEventListener2 bel = new BackupEventListener2(this);
		callback.addListener(bel);

		Gate stopper = null;
		if (period.hasInterval || remain <= 0) {
			logMessage(
				"This backup job will run to its completion.",
				"BasicBSetScheduler.runBackup");
		} else {
			// The gate is stored under the listener's toString(). BackupEventListener2.onFinish
			// opens it when the process ends, and StopperThread removes it on timeout. Example:
			// remain = 7265000 is 7265 s, logged as 2 hr 1 min 5 sec.
			stopper = new Gate();
			new StopperThread(this, remain, stopper).start();
			this.activeStoppers.put(bel.toString(), stopper);
			if (debugEnabled) System.out.println("hmStopper put "
				+ bel.toString());

			logMessage(
				"This backup job will be interrupted if it still runs after "
					+ Long.toString(remain / 1000 / 60 / 60)
					+ " hr "
					+ Long.toString(remain / 1000 / 60 % 60)
					+ " min "
					+ Long.toString(remain / 1000 % 60)
					+ " sec",
				"BasicBSetScheduler.runBackup");
		}

		// Both stamps are set before launching, so a launch that throws still counts as a run for
		// the repeat checks.
		this.lastRunTime = now;

		this.lastScheduledTime = period.startTime;
		logMessage("Start running backup", "BasicBSetScheduler.runBackup");

		try {
			MemorySettings ms = environment.getMemorySettings();
			String xms = "-Xms" + ms.getMinHeapMb() + "m";
			String xmx = "-Xmx" + ms.getMaxHeapMb() + "m";
			String typeName = "FILE";

			File baseDir = this.baseDir.getAbsoluteFile();

			// A null or empty period type falls back to FILE for the type argument.
			if (period.type != null && !"".equals(period.type)) {
				typeName = period.type;
			}

			if (jvmExecutable == null) {
				String jdkPath = "java";
				// The legacy branch builds absolute class path entries and ignores MemorySettings
				// and the xrs flag. Java 1.4 gets -mx384m; other versions get -mx512m plus
				// -vm268435456, which is 256 * 1024 * 1024.
				if (GlobalConfig.useLegacyJavaOptions) {
					String jreHome = baseDir.getAbsolutePath();

					// class path made of absolute entries
					StringBuffer buffer = new StringBuffer();
					buffer.append(jreHome).append(File.separator).append(
						binDirPath);
					String jdkJavaBinPath = buffer.toString();

					buffer.setLength(0);
					buffer.append(jreHome).append(File.separator).append(
						obcJarPath);
					String jdkJavaBinPath2 = buffer.toString();

					buffer.setLength(0);
					buffer.append(jreHome).append(File.separator).append(
						obcLibJarPath);
					String jdkJavaBinPath3 = buffer.toString();

					buffer.setLength(0);
					buffer.append(jdkJavaBinPath).append(File.pathSeparator)
						.append(jdkJavaBinPath2).append(File.pathSeparator)
						.append(jdkJavaBinPath3);
					jdkJavaBinPath = buffer.toString();

					if (isJava14) {
						String minValue = "-mx384m";

						ProcessLauncher.launch(
							new String[]{
								jdkPath,
								minValue,
								libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true",
								"-cp",
								jdkJavaBinPath,
								runBackupSetArg,
								baseDir.getAbsolutePath(),
								backupSet.getId(),
								typeName,
								this.workDir.getAbsolutePath()},
							null,
							baseDir,
							callback,
							false);

					} else {

						String minValue = "-mx512m";
						String vmValue = "-vm" + (256 * 1024 * 1024);

						ProcessLauncher.launch(
							new String[]{
								jdkPath,
								minValue,
								vmValue,
								libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true",
								"-cp",
								jdkJavaBinPath,
								runBackupSetArg,
								baseDir.getAbsolutePath(),
								backupSet.getId(),
								typeName,
								this.workDir.getAbsolutePath()},
							null,
							baseDir,
							callback,
							false);
					}

				} else {
					ProcessLauncher.launch(
						new String[]{
							jdkPath,
							xms,
							xmx,
							xrsOption,
							libraryPathOption,
							"-Dcom.ixdaria.obcs.sch.scheduler=true",
							"-cp",
							classPath,
							runBackupSetArg,
							baseDir.getAbsolutePath(),
							backupSet.getId(),
							typeName,
							this.workDir.getAbsolutePath()},
						null,
						baseDir,
						callback,
						false);
				}

			} else {

				String jvmPath = baseDir.getAbsolutePath()
					+ File.separator
					+ jvmExecutable;
				boolean isMapiOrVm = "Microsoft Exchange Mail (MAPI)".equals(
					this.backupSet.getType()) || "VMware Virtualization".equals(
					this.backupSet.getType());

				// MAPI and VMware sets use jreExecutable when one was found, and always pass "."
				// as the base directory and FILE as the type.
				if (isMapiOrVm) {

					if (this.jreExecutable != null) {
						jvmPath = baseDir.getAbsolutePath()
							+ File.separator
							+ this.jreExecutable;
					}

					String user = this.backupSet.getUser();
					String password = this.backupSet.getPassword();
					String domain = this.backupSet.getDomain();

					String[] params = new String[]{
						jvmPath,
						xms,
						xmx,
						xrsOption,
						libraryPathOption,
						"-Dcom.ixdaria.obcs.sch.scheduler=true",
						"-cp",
						classPath,
						runBackupSetArg,
						".",
						backupSet.getId(),
						"FILE",
						this.workDir.getAbsolutePath()};

					// launchAsUser is used only for MAPI sets with a non-empty user and password
					// when GlobalConfig.canRunAsUser() is true; VMware sets always use a plain
					// launch.
					if (("VMware Virtualization".equals(this.backupSet
						.getType()) || user == null || "".equals(user)
						|| password == null || "".equals(password))
						|| !GlobalConfig.canRunAsUser()) {
						ProcessLauncher.launch(
							params,
							null,
							baseDir,
							callback,
							false);

					} else {
						ProcessLauncher.launchAsUser(
							params,
							null,
							baseDir,
							callback,
							false,
							domain,
							user,
							password);
					}

				} else {
					ProcessLauncher.launch(
						new String[]{
							jvmPath,
							xms,
							xmx,
							xrsOption,
							libraryPathOption,
							"-Dcom.ixdaria.obcs.sch.scheduler=true",
							"-cp",
							classPath,
							runBackupSetArg,
							baseDir.getAbsolutePath(),
							backupSet.getId(),
							typeName,
							this.workDir.getAbsolutePath()},
						null,
						baseDir,
						callback,
						false);
				}
			}

		} catch (Exception e) {

			// Any launch exception is only logged; the run stamps set above remain.
			logErrorMessage(
				"Error running backup set Reason = '" + e.getMessage() + "'.",
				"BasicBSetScheduler.runBackup");
		}

	}

}
