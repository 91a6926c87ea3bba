package com.ixdaria.obcs;

import com.ixdaria.afc.util.Gate;
import com.ixdaria.afc.util.TolerantGZIPInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * Scheduler for one backup set that splits each run into a spool step and an upload step. Each
 * step has its own controller thread and runs as a separate JVM process. Subclasses supply the
 * main class of each process.
 */
public abstract class BackupSetScheduler extends AbstractBSetScheduler {
	private boolean shutdownRequested;
	private boolean paused;
	private SpoolController spoolController;
	private UploadController uploadController;
	private Gate sleeper;
	private static final String LOTUS_BACKUP_SCRIPT =
			new StringBuffer().append("bin").append(File.separator).append("RunLotusBackup.sh").toString();

	private static String UPLOAD_MODE = "UPLOAD";

	public BackupSetScheduler(AppEnvironment appenv, BackupSet2 backupset, OutputListener outputlistener) {
		super(appenv, backupset, outputlistener);
		shutdownRequested = false;
		paused = false;
		spoolController = new SpoolController(this);
		uploadController = new UploadController(this);
		sleeper = new Gate();
		Thread thread;
		// Thread names carry the set id, so id 42 gives "[Spooling][BSET-ID=42]" and
		// "[Uploading][BSET-ID=42]".
		thread = new Thread(spoolController, new StringBuffer().append("[Spooling][BSET-ID=").append(backupset.getId())
				.append("]").toString());
		// Both threads start inside this constructor, so the controllers can poll before a
		// subclass constructor body has run.
		thread.start();

		thread = new Thread(uploadController, new StringBuffer().append("[Uploading][BSET-ID=").append(backupset.getId())
				.append("]").toString());
		thread.start();
	}

	public abstract String getSpoolClassName();

	public abstract String getUploadClassName();

	/**
	 * The flag is set before the gate opens, so an upload woken from its 30-second wait sees the
	 * shutdown and returns without launching.
	 */
	public void shutdown() {
		shutdownRequested = true;
		sleeper.open();
		spoolController.terminate();
		uploadController.terminate();
	}

	/**
	 * Synchronized so two triggers cannot both pass the duplicate checks below. A period without
	 * an interval is ignored within 300000 ms (5 minutes) of the last run. An interval period is
	 * ignored when its start time equals the last one handled.
	 */
	protected synchronized void runBackup(ScheduledPeriod sp) {
		String method = "DBBSetScheduler.runBackup";
		long now = System.currentTimeMillis();

		if (!sp.hasInterval) {
			if (now - lastRunTime < 300000L) {
				return;
			}
		} else if (sp.startTime == lastScheduledTime) {
			return;
		}

		// Both markers are updated before the running check, so a trigger that is skipped still
		// counts as handled.
		lastRunTime = now;
		lastScheduledTime = sp.startTime;

		// An enabled trigger that finds a backup running reports the skip to the server. The call
		// ends here only after the server confirms the report.
		if (isBackupRunning() && sp.enabled) {
			logMessage("Another backup job is still running. Backup skipped.", method);

			// Once shutdown is requested, nothing more is reported.
			if (shutdownRequested) {
				return;
			}

			try {
				ServerConfigFile conf = environment.getServerConfigFile();
				String id = conf.getId();
				String password = conf.getPassword();
				ServerCommand command = new SkipBackupStartCommand(id, password, backupSet.getId(), environment);
				InputStream is = new TolerantGZIPInputStream(command.execute());
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String reply = reader.readLine();
				is.close();
				// The first line of the decompressed reply must match exactly. Any other line, or
				// null when the reply is empty, becomes the exception message.
				if (!"<Reply><OK/></Reply>".equals(reply)) {
					throw new Exception(reply);
				}
				return;
			} catch (Exception e) {
				logMessage(new StringBuffer().append("Unable to log skip backup to server. Error=")
						.append(e.getMessage()).toString(), method);
			}
		}

		// skip initiated backup if another backup is still running
		if ("Initiate Backup".equals(sp.name)) {
			// The skip warning is logged once per stretch of busy triggers. The first trigger that
			// finds no backup running clears skipWarned.
			if (isBackupRunning()) {
				if (!skipWarned) {
					logMessage("Backup is still running. Initiated backup skipped.", method);
					skipWarned = true;
				}
				return;
			} else {
				skipWarned = false;
			}

			logMessage("Wake Up ...", method);
			logMessage("Start running server initiated backup.", method);
		} else {
			logMessage("Wake Up ...", method);
		}

		logMessage("This backup job will run to its completion.", method);
		// The same instruction goes to both queues. The upload controller waits on it until
		// spooling signals, so each run uploads only after its spool step ends.
		BackupInstruction instruction = new BackupInstruction(this, sp.name, currentTimestamp(), sp.type);
		spoolController.addSpoolInstruction(instruction);
		uploadController.addUploadInstruction(instruction);
	}

	/**
	 * Runs the spool class in a child JVM with the base dir as working directory. Its arguments
	 * are base dir, set id, timestamp, session id and work dir. Does nothing while paused.
	 */
	private void spoolData(String timestamp, String sessionId) {
		String method = "DBBSetScheduler.spoolData";
		SpoolLogger spooler = new SpoolLogger(this);
		ProcessCallback pcb = new ProcessCallback();
		pcb.addListener(spooler);

		try {
			if (paused) {
				return;
			}

			MemorySettings memory = environment.getMemorySettings();
			// Heap flags come from the memory settings, so 256 and 1024 give -Xms256m and
			// -Xmx1024m.
			String memMin = "-Xms" + memory.getMinHeapSize() + "m";
			String memMax = "-Xmx" + memory.getMaxHeapSize() + "m";
			String pass = null;
			logMessage("Spooling data ...", method);
			try {
				File bdir = baseDir.getAbsoluteFile();
				// With no configured JVM, plain "java" is launched. With useJarClassPath, the
				// class path is rebuilt from absolute paths under the base dir.
				if (jvmExecutable == null) {
					if (GlobalConfig.useJarClassPath) {
						String exec = "java";

						String basePath = bdir.getAbsolutePath();
						// Three entries joined by the path separator. A base of /opt/app on Unix
						// gives /opt/app/<bin>:/opt/app/<obc jar>:/opt/app/<lib jar>.
						String obcsCls = basePath + File.separator + binDirPath + File.pathSeparator + basePath + File.separator
								+ obcJarPath + File.pathSeparator + basePath + File.separator + obcLibJarPath;

						ProcessLauncher.launch(new String[]{exec, memMin, memMax, xrsOption, libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", obcsCls, getSpoolClassName(),
								bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId, workDir.getAbsolutePath()},
								null, bdir, pcb);
					} else {
						ProcessLauncher.launch(new String[]{"java", memMin, memMax, xrsOption, libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getSpoolClassName(),
								bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId, workDir.getAbsolutePath()},
								null, bdir, pcb);
					}
				} else { // jvmExecutable != null
					// Sets other than Lotus Domino and Lotus Notes use the configured JVM,
					// resolved relative to the base dir.
					if (!"Lotus Domino".equals(backupSet.getType()) && !"Lotus Notes".equals(backupSet.getType())) {
						String exec = new StringBuffer().append(bdir.getAbsolutePath()).append(File.separator)
								.append(jvmExecutable).toString();

						ProcessLauncher.launch(new String[]{exec, memMin, memMax, xrsOption, libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getSpoolClassName(),
								bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId, workDir.getAbsolutePath()},
								null, bdir, pcb);
					} else {
						// On Unix the child gets a full copy of this process's environment. The
						// Lotus library path and the install bin dir are appended to
						// LD_LIBRARY_PATH, or added when it is unset. For example, /usr/lib
						// becomes /usr/lib:<lotus>:<install>/bin.
						if (GlobalConfig.isUnix) {
							String exec;
							String env_LD_LIBRARY_PATH = "";

							try {
								env_LD_LIBRARY_PATH += (backupSet.getLotusLibraryPath() + ":" + environment.getInstallPath()
										+ File.separator + "bin");
							} catch (IOException e) {
								outputListener.print(e.getMessage());
							}

							Map<String, String> env = null;
							env = System.getenv();
							String[] envp;


							if (env.containsKey("LD_LIBRARY_PATH")) {
								envp = new String[env.size()];

								Iterator iter = env.keySet().iterator();
								// The iterator yields exactly env.size() keys, so each slot is
								// filled once. In the other branch the extra last slot holds the
								// added variable.
								for (int i = 0; i < env.size(); i++) {
									String key = (String) iter.next();
									String path = env.get(key);
									if (key.equals("LD_LIBRARY_PATH")) {
										path = path + ":" + env_LD_LIBRARY_PATH;
									}
									envp[i] = key + "=" + path;
								}
							} else {
								envp = new String[env.size() + 1];
								Iterator iter = env.keySet().iterator();
								for (int i = 0; i < env.size(); i++) {
									String key = (String) iter.next();
									String path = env.get(key);
									envp[i] = key + "=" + path;
								}
								envp[env.size()] = "LD_LIBRARY_PATH=" + env_LD_LIBRARY_PATH;
							}

							// On a 64-bit platform this Unix Lotus path always uses jreExecutable.
							// When it is unset, the IOException is logged as a spool error.
							if (GlobalConfig.is64Bit) {
								if (jreExecutable == null) {
									throw new IOException("[DBBSetScheduler.spoolData] jre32 direcotry does not exist");
								}

								exec = new StringBuffer().append(bdir.getAbsolutePath()).append(File.separator)
										.append(jreExecutable).toString();
							} else {
								exec = new StringBuffer().append(bdir.getAbsolutePath()).append(File.separator)
										.append(jvmExecutable).toString();
							}

							ProcessLauncher.launch(new String[]{exec, memMin, memMax, xrsOption, libraryPathOption,
									"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getSpoolClassName(),
									bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId,
									workDir.getAbsolutePath()}, envp, bdir, pcb);
						} else {
							// Off Unix, jreExecutable is used only on a 64-bit platform whose
							// Lotus architecture reports 0. No custom environment is passed.
							int archVersion = 0;
							if("Lotus Domino".equals(backupSet.getType())) {
								archVersion = LotusEnvironment.getArchitecture("Domino");
							} else {
								archVersion = LotusEnvironment.getArchitecture("Notes");
							}

							String exec;
							if (GlobalConfig.is64Bit && 0 == archVersion) {
								if (jreExecutable == null) {
									throw new IOException("[DBBSetScheduler.spoolData] JVM32 direcotry does not exist");
								}
								exec = new StringBuffer().append(bdir.getAbsolutePath()).append(File.separator)
										.append(jreExecutable).toString();
							} else {
								exec = new StringBuffer().append(bdir.getAbsolutePath()).append(File.separator)
										.append(jvmExecutable).toString();
							}

							ProcessLauncher.launch(new String[]{exec, memMin, memMax, xrsOption, libraryPathOption,
									"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getSpoolClassName(),
									bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId,
									workDir.getAbsolutePath()}, null, bdir, pcb);
						}
					}
				}
			} catch (InterruptedException e) {
				// do nothing
			} catch (Exception e) {
				// Other failures are logged and swallowed, so the caller still signals the
				// instruction and its upload goes ahead.
				String err =
						new StringBuffer().append("Error spooling data. Reason='").append(e.getMessage()).append("'")
								.toString();
				e.printStackTrace();
				logErrorMessage(err, method);
			} finally {
				// Logged on every exit from the launch, including an interrupt, which writes no
				// error entry.
				logMessage("Finished spooling data", method);
			}
		} finally {
			// The listener is removed on every exit, including the early return when paused.
			pcb.removeListener(spooler);
		}
	}

	/**
	 * Works like spoolData, but first waits while this set is already uploading, retrying every 30
	 * seconds. A shutdown during the wait returns without launching.
	 */
	private void uploadData(String timestamp, String sessionId) {
		String method = "DBBSetScheduler.uploadData";
		UploadLogger uploader = new UploadLogger(this);
		ProcessCallback pcb = new ProcessCallback();
		pcb.addListener(uploader);

		try {
			if (paused) {
				return;
			}

			do {
				if (shutdownRequested) {
					return;
				}
				// isRunning is true only when a backup runs and the IPC mode is UPLOAD.
				if (!isRunning()) {
					break;
				}
				long timeout = 30000L;

				logMessage(new StringBuffer().append("Another backup is in progress. Uploading is deferred. ").append("Retry in ")
						.append(Long.toString(timeout / 1000L)).append(" sec").toString(), method);

				// Shutdown opens the gate, which ends this wait early.
				sleeper.await(timeout);
			} while (true);

			MemorySettings memory = environment.getMemorySettings();
			String memMin = "-Xms" + memory.getMinHeapSize() + "m";
			String memMax = "-Xmx" + memory.getMaxHeapSize() + "m";
			String pass = null;
			logMessage("Uploading data ...", method);

			try {
				File bdir = baseDir.getAbsoluteFile();
				if (jvmExecutable == null) {

					if (GlobalConfig.useJarClassPath) {
						String exec = "java";

						String basePath = bdir.getAbsolutePath();
						String obcsCls = basePath + File.separator + binDirPath + File.pathSeparator + basePath + File.separator
								+ obcJarPath + File.pathSeparator + basePath + File.separator + obcLibJarPath;

						ProcessLauncher.launch(new String[]{exec, memMin, memMax, xrsOption, libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", obcsCls, getUploadClassName(),
								bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId, workDir.getAbsolutePath()},
								null, bdir, pcb);
					} else {
						ProcessLauncher.launch(new String[]{"java", memMin, memMax, xrsOption, libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getUploadClassName(),
								bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId, workDir.getAbsolutePath()},
								null, bdir, pcb);
					}
					return;
				} else {
					if (!"Lotus Domino".equals(backupSet.getType()) && !"Lotus Notes".equals(backupSet.getType())) {
						String exec = new StringBuffer().append(bdir.getAbsolutePath()).append(File.separator)
								.append(jvmExecutable).toString();

						ProcessLauncher.launch(new String[]{exec, memMin, memMax, xrsOption, libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getUploadClassName(),
								bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId, workDir.getAbsolutePath()},
								null, bdir, pcb);
						return;
					}

					String exec = new StringBuffer().append(bdir.getAbsolutePath()).append(File.separator).toString();

					if (GlobalConfig.isUnix) {

						String env_LD_LIBRARY_PATH = "";
						try {
							env_LD_LIBRARY_PATH += (backupSet.getLotusLibraryPath() + ":" + environment.getInstallPath()
									+ File.separator + "bin");

						} catch (IOException e) {
							outputListener.print(e.getMessage());
						}

						String[] envp;
						Map<String, String> env = null;
						env = System.getenv();
						Iterator<Map.Entry<String, String>> iter = env
								.entrySet().iterator();

						if (env.containsKey("LD_LIBRARY_PATH")) {
							envp = new String[env.size()];

							for (int i = 0; i < env.size(); i++) {
								Map.Entry<String, String> envEntry = iter.next();
								String key = envEntry.getKey();
								String path = envEntry.getValue();
								if (key.equals("LD_LIBRARY_PATH")) {
									path = path + ":" + env_LD_LIBRARY_PATH;
								}
								envp[i] = key + "=" + path;
							}
						} else {
							envp = new String[env.size() + 1];
							for (int i = 0; i < env.size(); i++) {
								Map.Entry<String, String> envEntry = iter.next();
								String key = envEntry.getKey();
								String path = envEntry.getValue();
								envp[i] = key + "=" + path;
							}

							envp[env.size()] = "LD_LIBRARY_PATH=" + env_LD_LIBRARY_PATH;
						}
						if (GlobalConfig.is64Bit) {
							if (jreExecutable == null) {
								throw new IOException("[DBBSetScheduler.spoolData] JRE32 direcotry does not exist");
							}

							exec = jreExecutable;
						} else {
							exec = jvmExecutable;
						}

						ProcessLauncher.launch(new String[]{exec, memMin, memMax, xrsOption, libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getUploadClassName(),
								bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId, workDir.getAbsolutePath()},
								envp, bdir, pcb);
					} else {
						int archVersion = 0;
						if ("Lotus Domino".equals(backupSet.getType())) {
							archVersion = LotusEnvironment.getArchitecture("Domino");
						} else {
							archVersion = LotusEnvironment.getArchitecture("Notes");
						}

						if (GlobalConfig.is64Bit && 0 == archVersion) {
							if (jreExecutable == null) {
								throw new IOException("[DBBSetScheduler.spoolData] JVM32 direcotry does not exist");
							}
							exec = jreExecutable;
						} else {
							exec = jvmExecutable;
						}
						ProcessLauncher.launch(new String[]{exec, memMin, memMax, xrsOption, libraryPathOption,
								"-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getUploadClassName(),
								bdir.getAbsolutePath(), backupSet.getId(), timestamp, sessionId, workDir.getAbsolutePath()},
								null, bdir, pcb);
					}
					return;
				}
			} catch (InterruptedException e) {
				// do nothing
			} catch (Exception e) {
				// Unlike spoolData, no stack trace is printed here; only the message is logged.
				String err = new StringBuffer()
						.append("[DBBackupSetScheduler.uploadData] Error uploading data. Reason = '")
						.append(e.getMessage()).append("'.").toString();
				logErrorMessage(err, method);
			} finally {
				logMessage("Finished uploading data", method);
			}
		} finally {
			pcb.removeListener(uploader);
		}
	}

	/**
	 * Returns local time as year-MM-dd-HH-mm-ss, with every field after the year padded to two
	 * digits; 9:05:03 ends in -09-05-03. Calendar.MONTH counts from 0, hence the +1.
	 */
	protected static String currentTimestamp() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		return new StringBuffer().append(Integer.toString(year)).append("-").append(month < 10 ? "0" : "")
				.append(Integer.toString(month)).append("-").append(day < 10 ? "0" : "").append(Integer.toString(day))
				.append("-").append(hour < 10 ? "0" : "").append(Integer.toString(hour)).append("-")
				.append(min < 10 ? "0" : "").append(Integer.toString(min)).append("-").append(sec < 10 ? "0" : "")
				.append(Integer.toString(sec)).toString();
	}

	/**
	 * Any failure reading the IPC mode counts as not uploading, so the result is then false.
	 */
	protected boolean isRunning() {
		String mode;
		boolean uploading = false;

		try {
			mode = ipcClient.getMode();
			uploading = UPLOAD_MODE.equals(mode);
		} catch (Exception e) {
		}

		return super.isRunning() && uploading;
	}

	/**
	 * Unlike isRunning, this ignores the IPC mode.
	 */
	protected boolean isBackupRunning() {
		return super.isRunning();
	}

	// package access for the spool and upload controllers
	static boolean isPaused(BackupSetScheduler scheduler) {
		return scheduler.paused;
	}

	static boolean isShutdownRequested(BackupSetScheduler scheduler) {
		return scheduler.shutdownRequested;
	}

	static void spool(BackupSetScheduler scheduler, String timestamp, String sessionId) {
		scheduler.spoolData(timestamp, sessionId);
	}

	static void upload(BackupSetScheduler scheduler, String timestamp, String sessionId) {
		scheduler.uploadData(timestamp, sessionId);
	}
}
