/*
 * Turns a due ScheduledRun into a child JVM that runs the backup set. runStartStop applies the
 * skip rules, registers a BackupSetListener on a ProcessCaller, starts a BackupStopperThread when
 * the run has a future end time, records the start, then builds the java argument list and
 * launches it through ProcessLauncher. The launcher, heap sizes and login mode depend on the set
 * type, the launchers found by the base class, and Settings. runStartStop is synchronized, so no
 * two launches proceed at once or race on lastStartTime and lastStartStop.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A basic implementation of a backup set scheduler.
 * 
 */
public class BasicBackupSetScheduler
	extends AbstractBackupSetScheduler {

	/**
	 * Evaluates to RunBackupSet, passed as the first argument after the classpath.
	 */
	private static final String runBackupSetArg =
		"runBackupSet".replace('r', 'R');

	/**
	 * Creates a new backup set scheduler for the specified backup set.
	 * 
	 * @param env the environment bean.
	 * @param backupSet the backup set.
	 * @param logger the logger.
	 */
	public BasicBackupSetScheduler(AppEnvironment env, Job backupSet, Logger logger) {
		super(env, backupSet, logger);
	}
	
	protected synchronized void runStartStop(ScheduledRun startStop) {
		
		long now = System.currentTimeMillis();
		String timestamp = startStop.timeText;

		// a run that is not a fixed interval is skipped if the last backup started within 5 minutes
		if (!startStop.fixedInterval) {
			// 5 * 60 * 1000 is 300,000 ms; lastStartTime starts at 0, so the first run always
			// passes.
			if (now - this.lastStartTime < 5 * 60 * 1000) { // check after 5 mins
				logInfo(
					"Last backup start within 5 minutes. Backup skipped.",
					"BasicBSetScheduler.runBackup",
					startStop.timeText
				);
				return;
			}
		}
		else {
			// A fixed-interval run is not time-gated; a run with the same start time as the last
			// launched one is ignored instead, so repeated ticks within one slot launch only once.
			if (startStop.startTime == this.lastStartStop) {
				return;
			}
		}
		
		if ("Initiate Backup".equals(startStop.name)) {
			if (isIpcRunning()) {
				// skipLogged keeps the skip message to one log line while the backup keeps
				// running, and is reset once IPC reports it stopped.
				if (!this.skipLogged) {
				logInfo(
					"Backup is still running. Initiated backup skipped.",
					"BasicBSetScheduler.runBackup",
					timestamp
				);
				this.skipLogged = true;
				}
				return;
			}
			else {
				this.skipLogged = false;
			}
			
			logInfo(
				"Wake Up ...",
				"BasicBSetScheduler.runBackup",
				startStop.timeText
			);
			logInfo(
				"Start running server initiated backup.",
				"BasicBSetScheduler.runBackup",
				timestamp
			);
		}
		else {
			logInfo(
				"Wake Up ...",
				"BasicBSetScheduler.runBackup",
				startStop.timeText
			);
		}

		// Time left until the run's end; a deadline already past gives zero or less, and then no
		// stopper is made.
		long waitFor = startStop.endTime - now;
		
		ProcessCaller process = new ProcessCaller();
		
		BackupSetListener l = new BackupSetListener(this, timestamp);
		process.addListener(l);
		
		Sleeper s = null;
		// The stopper is keyed by the listener's toString() so the listener can find and wake it
		// on finish. For waitFor 9,000,000 ms the message reads 2 hr 30 min 0 sec.
		if (!startStop.fixedInterval && waitFor > 0) {
			s = new Sleeper();
			(new BackupStopperThread(this, waitFor, s)).start();
			this.stoppers.put(l.toString(), s);
			if (debug) {
			System.out.println("hmStopper put " + l.toString());
			}
			logInfo(
				new StringBuffer("This backup job will be interrupted if it still runs after ")
				.append(Long.toString(waitFor / 1000 / 60 / 60))
				.append(" hr ")
				.append(Long.toString(waitFor / 1000 / 60 % 60))
				.append(" min ")
				.append(Long.toString(waitFor / 1000 % 60))
				.append(" sec")
				.toString(),
				"BasicBSetScheduler.runBackup",
				timestamp
			);
		}
		else {
			logInfo(
				"This backup job will run to its completion.",
				"BasicBSetScheduler.runBackup",
				timestamp
			);
		}
		
		// Recorded before the launch, so a launch that throws still counts for the 5-minute and
		// same-slot checks.
		this.lastStartTime = now;
		this.lastStartStop = startStop.startTime;
		logInfo(
			"Start running backup",
			"BasicBSetScheduler.runBackup",
			timestamp
		);
		
		try {
			boolean isExchange = "Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType());
			
			MemorySettings memory = this.env.getMemorySettings();
			
			String minMem = "-Xms"+memory.getMinHeap()+"m"; 
			String maxMem = "-Xmx"+memory.getMaxHeap()+"m";
			
			// Exchange mail backups run with at most 1200m of java heap
			if(isExchange)
			{
				try {
					
					int maxSize = Integer.parseInt(memory.getMaxHeap());
					
					// Caps the Exchange heap: a max heap of 2048 becomes -Xmx1200m, 1024 stays
					// -Xmx1024m, and a non-numeric value falls back to -Xmx1200m.
					if(maxSize > 1200) maxSize = 1200;
					
					maxMem = "-Xmx"+maxSize+"m";
					
				}catch(NumberFormatException e)
				{
					maxMem = "-Xmx1200m";
				}
			}
			
			// backup run type, FILE unless the schedule gives one
			String type = "FILE";
			if ( startStop.type != null && ! "".equals(startStop.type) )
				type = startStop.type;
			
			String username = backupSet.getUsername();
			String password = backupSet.getPassword();
			String host = backupSet.getHost();
			
			// logIn is true when either credential is empty or null, so launching as another user
			// needs both, plus login support in Settings and a request from the set.
			boolean logIn = username == null || "".equals(username) || password == null || "".equals(password);
			
			boolean isJobRequestLogin = !logIn && Settings.isLoginSupported() && backupSet.isLoginRequested();
			
			if (jvmPath != null) {
				if (isExchange) {
					// Exchange prefers the jvmDir launcher and passes FILE as the type whatever
					// the run's type; the environment with the launcher directory added to PATH is
					// built only when Settings.prependJrePath is set.
					String path = this.appDir + File.separator + (jrePath != null ? jrePath : jvmPath);
					String[] args = {
						path,
						minMem,
						maxMem,
						rsOption,
						getLibraryPathOption(),
						"-Dcom.ixdaria.obcs.sch.scheduler=true",
						"-cp", getClassPath(),
						runBackupSetArg,
						this.appDir,
						this.backupSet.getId(),
						"FILE",
						this.dataDir,
						this.backupSet.getLaunchArgument(),
						"NO-DEBUG", startStop.timeText
					};
					
					String [] Environment = null;
											
					if(Settings.prependJrePath)
						Environment = buildEnvironment();
					
					if (isJobRequestLogin) {
						ProcessLauncher.launchAsUser(args, Environment, this.binDir, process, false, host, username, password);
					}
					else {
						ProcessLauncher.launch(args, Environment, this.binDir, process, false);
					}
				}
				else {
					String path = this.appDir + File.separator + jvmPath;
					String[] args = {
						path,
						minMem,
						maxMem,
						rsOption,
						getLibraryPathOption(),
						"-Dcom.ixdaria.obcs.sch.scheduler=true",
						"-cp", getClassPath(),
						runBackupSetArg,
						this.appDir,
						this.backupSet.getId(),
						type,
						this.dataDir,
						this.backupSet.getLaunchArgument(),
						"NO-DEBUG", startStop.timeText
					};
					
					if ( isJobRequestLogin )
						ProcessLauncher.launchAsUser(args, null, this.binDir, process, false, host, username, password);
					else
						ProcessLauncher.launch(args, null, this.binDir, process, false);
				}
			}
			else if (Settings.useLegacyVmOptions) {
				// No bundled launcher here: java is taken from the system path, and this legacy
				// branch and the one below never launch as another user.
				String path = "java";
				if (isJava14) {
					String[] args = {
						path,
						"-mx384m",
						getLibraryPathOption(),
						"-Dcom.ixdaria.obcs.sch.scheduler=true",
						"-cp", getClassPath(),
						runBackupSetArg,
						this.appDir,
						this.backupSet.getId(),
						type,
						this.dataDir,
						this.backupSet.getLaunchArgument(),
						"NO-DEBUG", startStop.timeText
					};
					ProcessLauncher.launch(args, null, this.binDir, process, false);
					
				}
				else {
					// The -vm value is 256 * 1024 * 1024, so the option is -vm268435456.
					String[] args = {
						path,
						"-mx512m",
						"-vm" + Long.toString(256 * 1024 * 1024),
						getLibraryPathOption(),
						"-Dcom.ixdaria.obcs.sch.scheduler=true",
						"-cp", getClassPath(),
						runBackupSetArg,
						this.appDir,
						this.backupSet.getId(),
						type,
						this.dataDir,
						this.backupSet.getLaunchArgument(),
						"NO-DEBUG", startStop.timeText
					};
					
					ProcessLauncher.launch(args, null, binDir, process, false);
				}
			}
			else {
				String path = "java";
			
				String[] args = {
					path,
					minMem,
					maxMem,
					rsOption,
					getLibraryPathOption(),
					"-Dcom.ixdaria.obcs.sch.scheduler=true",
					"-cp", getClassPath(),
					runBackupSetArg,
					this.appDir,
					this.backupSet.getId(),
					type,
					this.dataDir,
					this.backupSet.getLaunchArgument(),
					"NO-DEBUG", startStop.timeText
				};
				
				ProcessLauncher.launch(args, null, this.binDir, process, false);
			}
		}
		catch (Exception ex) {
			// Launch failures are logged with the run's timestamp and not rethrown, so the
			// scheduler carries on.
			logError(
				new StringBuffer("Error running backup set")
					.append(" Reason = '")
					.append(ex.getMessage())
					.append("'.")
					.toString(),
				"BasicBSetScheduler.runBackup",
				timestamp
			);
		}
	}
	
	/**
	 * Copies every variable of this process into KEY=VALUE strings in an array sized by the map;
	 * only a key spelled exactly PATH gets FileUtil.getParentPath(jrePath) and the path separator
	 * put in front of its value.
	 */
	protected String[] buildEnvironment() {
		// Now do the environment array
		Map env = System.getenv();
		Set entries = env.entrySet();
		String[] envp = new String[env.size()];
		
		// Now copy/update the environment array
		int j = 0;
		for (Iterator itr = entries.iterator(); itr.hasNext();j++) {
			Map.Entry entry = (Map.Entry)itr.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			
			if(key.equals("PATH"))
			{
				value = FileUtil.getParentPath(jrePath)+File.pathSeparator+value;
			}
			envp[j] = key+"="+value;
		}
		return envp;
		
	}
}
