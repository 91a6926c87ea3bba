/*
 * Runs the backup scheduler service. The constructor sets up the log files, loads system
 * properties from an afc.opt file, optionally redirects standard output for debugging and, outside
 * web-service mode, opens the scheduler database and a restore-drill manager. run() starts the
 * logger threads, waits while paused, then loops until stopped, rebuilding the user schedulers
 * when the config file's modification time changes or reloadInterval has passed. Each reload keeps
 * or creates one UserScheduler thread per profile home, one ServerInitJobScheduler per user ID
 * and, when drills are enabled, a report scheduler per profile. The shared collections are guarded
 * by locking on each collection itself.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.IDNamePair;
import com.ixdaria.afc.adt.TransientException;
import com.ixdaria.afc.codec.UrlEncoder;
import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusBackupManager.RegisterLotusWrapperResult;
import com.ixdaria.afc.microsoft.exchange.mapi.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.exchange.mapi.MAPIExMessageBackupManager.RegisterMAPIWrapperResult;
import com.ixdaria.afc.microsoft.exchange.mapi.MSExchangeBackupManager;
import com.ixdaria.afc.net.HttpFetcher;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.TimeUtil;
import com.ixdaria.afc.util.Waiter;
import com.ixdaria.ani.util.PropertiesLoader;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.core.AppInfo;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obcs.sch.restoredrill.RestoreDrillJobManager;
import com.ixdaria.obcs.sch.restoredrill.RestoreDrillJobScheduler;
import com.ixdaria.obx.core.bset.ws.entity.json.AbstractJob;
import com.ixdaria.obx.core.profile.DayRetryException;
import com.ixdaria.obx.core.profile.HalfDayRetryException;
import com.ixdaria.obx.core.profile.ProfileException;
import com.ixdaria.obx.core.profile.ProfileRetryException;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.Security;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

public class SchedulerService implements JobSubmitter, Runnable
{
	/**
	 * Set by stop() and read by run()'s loops and runManualJob; volatile so a stop from another
	 * thread is seen.
	 */
	private volatile boolean stopped = false;

	/**
	 * Reset to 10 minutes at the start of each reload, then lowered by that reload's failures: 5
	 * seconds for a transient error or a scheduler that is not running, 5 minutes for an
	 * unexpected error. The day and half-day retries take min(600,000, delay), which leaves it at
	 * 600,000 ms.
	 */
	private volatile long reloadInterval = 10 * 60 * 1000L; // 10 minutes

	/**
	 * The running user scheduler threads. Every access locks the list, and each reload replaces
	 * its whole content.
	 */
	public final List<SchedulerThread<UserScheduler>> userSchedulers = new ArrayList<>();

	/**
	 * run() does its timed sleeps through this object; stop() cancels it and wakeUp() notifies its
	 * monitor.
	 */
	private final Waiter waiter = new Waiter();

	private File appHome = null;

	private File settingHome = null;

	private File configFile = null;

	private File debugFile = null;

	private FileLogger logger = null;

	private FileLogger wsLogger = null;

	private AppInfo appInfo;

	/**
	 * Lets checkUpdate() fetch at most once per service instance.
	 */
	private boolean updateChecked = false;

	/**
	 * Maps a profile ID to the epoch millis before which reloads skip creating that profile's
	 * scheduler. It is only touched inside reloadUserSchedulers, under the userSchedulers lock.
	 */
	private HashMap<String, Long> retryUntil = new HashMap<String, Long>();

	private ProfileListener profileListener = null;

	// Cache DNS lookups for one hour
	static
	{
		Security.setProperty("sun.net.inetaddr.ttl", "" + (60 * 60)); // 60 * 60 seconds = 1 hour

		Security.setProperty("networkaddress.cache.ttl", "" + (60 * 60)); // 60 * 60 seconds = 1 hour
	}

	/**
	 * Created only outside web-service mode. restoreDrillScheduler is null in that mode too, and
	 * each use of it checks for null.
	 */
	private SchedulerDatabase database;

	private RestoreDrillJobManager restoreDrillScheduler;

	/** The e-mail report scheduler (restore drill report, storage alert) of each profile, by user ID. */
	private final Map<String, com.ixdaria.obcs.ReportScheduler> reportSchedulers = new HashMap<String, com.ixdaria.obcs.ReportScheduler>();

	/**
	 * Handed to every UserScheduler through getRedirector() and to each ServerInitJobScheduler's
	 * JobManager, and given the new scheduler list after each reload.
	 */
	public final ScheduleJobController jobRegistry = new ScheduleJobController();

	public final boolean webServiceMode;

	/**
	 * Server-init scheduler threads keyed by user ID, so two homes with the same user ID share one
	 * thread.
	 */
	public final Map<String, SchedulerThread<ServerInitJobScheduler>> serverInitSchedulers = new HashMap<String, SchedulerThread<ServerInitJobScheduler>>();

	/**
	 * Assigned true as the constructor's last step, so the checks of it in run() and
	 * reloadUserSchedulers() see true.
	 */
	public final boolean initialized;

	/**
	 * If sSettingHome is null, settingHome stays null, and new File(null, "afc.opt") then names
	 * afc.opt relative to the working directory.
	 */
	public SchedulerService(String sAppHome, String sSettingHome, AppInfo appInfo, ProfileListener profileListener, boolean serviceMode)
	{
		if (debug)
			System.out.println("Start");
		appHome = new File(sAppHome);
		this.appInfo = appInfo;
		this.profileListener = profileListener;
		webServiceMode = serviceMode;

		File dataHome = ProjectInfo.getDataHome(appHome);
		File logHome = new File(dataHome, "log");

		File logFile = new File(logHome, getLogFileName());
		File logDir = logFile.getParentFile();
		// A failure to create the log directory or set mode 755 is only printed; construction goes
		// on.
		if (!logDir.exists())
		{
			try
			{
				FileUtil.mkdirs(logDir, true);
				FileUtil.changeFileModes(logDir, "755");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		configFile = ProjectInfo.getConfigFile(dataHome);

		if (debug)
			System.out.println("sSettingHome");
		if (sSettingHome != null)
			settingHome = new File(sSettingHome);

		if (debug)
			System.out.println("Properties");
		Properties properties = System.getProperties();

		if (debug)
			System.out.println("AFC_OPT_FILENAME");
		// The afc.opt file in the setting home wins. The copy in the app home is read only when
		// the first one is absent.
		File optFile = new File(settingHome, "afc.opt");
		if (optFile.exists())
		{
			PropertiesLoader.load(properties, optFile);
		}
		else
		{
			optFile = new File(appHome, "afc.opt");
			if (optFile.exists())
			{
				PropertiesLoader.load(properties, optFile);
			}
		}

		debugFile = new File(appHome, "debug");
		// A file named debug in the app home sends System.out to wsdebug.log or debug.log,
		// truncating it each start. DebugLog is enabled even if the redirect fails, since that
		// failure is swallowed.
		if (debugFile.exists())
		{
			try
			{
				File debugLogFile = new File(appHome, serviceMode ? "wsdebug.log" : "debug.log");
				System.setOut(new PrintStream(new FileOutputStream(debugLogFile)));
			}
			catch (Throwable t)
			{}
			DebugLog.debugEnabled = true;
		}

		if (debug)
			System.out.println("SchedulerIpc");

		if (debug)
			System.out.println("FileLogger");
		// Both loggers are Runnables. run() starts them on daemon threads and closes them when it
		// ends.
		logger = new FileLogger(logFile, 256 * 1024, 10, 5000);
		jobRegistry.setLogger(logger);

		File wsLogFile = new File(logHome, "wsScheduler.log");
		wsLogger = new FileLogger(wsLogFile, 256 * 1024, 10, 5000);

		if (!serviceMode)
		{
			try
			{
				// Outside web-service mode, a database error aborts construction with a
				// RuntimeException.
				database = new SchedulerDatabase(dataHome.getAbsolutePath());
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}

			// Forwards each drill result to onJobStarted with a null job, after the base handling,
			// so subclasses see drill runs as well as scheduled ones.
			restoreDrillScheduler = new RestoreDrillJobManager(database, logger, jobRegistry)
			{
				@Override
				protected void onRestoreDrillResult(String jobrunid, String backupsId, List<String> cmds, JobContext context)
				{
					super.onRestoreDrillResult(jobrunid, backupsId, cmds, context);
					SchedulerService.this.onJobStarted(jobrunid, backupsId, null, cmds, context);

				};
			};
		}

		initialized = true;
	}

	/**
	 * Blocks the calling thread until stop() is called or a fatal error occurs. Its finally block
	 * always calls stop(), stops the drill processor and closes both loggers.
	 */
	public void run()
	{
		Thread currentThread = Thread.currentThread();

		Thread loggerThread = new Thread(logger, "[Logger-" + currentThread.getName() + "]");
		loggerThread.setDaemon(true);
		loggerThread.start();

		if (wsLogger != null)
		{
			Thread t1 = new Thread(wsLogger, "[WSLogger-" + currentThread.getName() + "]");
			t1.setDaemon(true);
			t1.start();
		}

		RestoreDrillJobScheduler drillSchedulerProcessor = null;
		if (restoreDrillScheduler != null)
		{
			// The drill processor exists only when a drill manager does, and follows this
			// service's pause state.
			drillSchedulerProcessor = new RestoreDrillJobScheduler(restoreDrillScheduler, logger)
			{
				@Override
				protected boolean isPaused()
				{
					return SchedulerService.this.isPaused();
				}
			};
		}

		try
		{
			logInfo("Scheduler Version='" + appInfo.getVersion() + "'");
			logInfo("OS Name='" + SystemInfo.osName + "' Version='" + SystemInfo.osVersion + "'");
			logInfo("Java Vendor='" + SystemInfo.javaVendor + "' Version='" + SystemInfo.javaVersion + "'");
			registerWrappers();

			long iSleepInterval = sleepInterval;
			long checkConfigLastModified = configFile.lastModified();

			// If stop() comes during the initial pause, run() returns before loading any profile,
			// though the finally block still runs.
			while (isPaused())
			{
				if (stopped)
				{
					return;
				}

				waiter.waitFor(iSleepInterval);
			}

			reloadUserSchedulers(false);

			if (drillSchedulerProcessor != null)
			{
				// Started only after the first reload has registered profiles with the drill
				// manager.
				new Thread(drillSchedulerProcessor, "[RestoreDrillJobScheduler]").start();
			}

			long lastReload = System.currentTimeMillis();

			while (!stopped)
			{
				if (isPaused())
				{
					waiter.waitFor(iSleepInterval);
					continue;
				}

				long checkConfigModified = configFile.lastModified();
				try
				{
					// A changed config timestamp forces a reload that logs each reused scheduler.
					// Otherwise a quiet reload runs once reloadInterval has elapsed, for example
					// about 5 s after a transient failure set it to 5000. A failure is logged and
					// the loop keeps going.
					if (checkConfigLastModified != checkConfigModified)
					{
						reloadUserSchedulers(true);
						checkConfigLastModified = checkConfigModified;
					}
					else if (System.currentTimeMillis() - lastReload >= reloadInterval)
					{
						reloadUserSchedulers(false);
						lastReload = System.currentTimeMillis();
					}
				}
				catch (Throwable t)
				{
					logException(t);
				}

				waiter.waitFor(iSleepInterval);
			}

			// Reached only after stop(): the user schedulers are stopped and joined, then the
			// server-init schedulers.
			stopAllUserSchedulers();
			if (initialized)
			{
				stopAllServerInitSchedulers();
			}
		}
		catch (Throwable t)
		{
			System.err.println("JAVA [OBC_HOME] Scheduler cannot run");
			t.printStackTrace();
		}
		finally
		{
			stop();

			if (drillSchedulerProcessor != null)
				drillSchedulerProcessor.stop();

			if (wsLogger != null)
				wsLogger.close();

			logger.close();
		}
	}

	public void stop()
	{
		// May run twice, once from a caller and once from run()'s finally. It clears
		// reportSchedulers so report schedulers are not stopped a second time.
		stopped = true;
		waiter.cancel();

		if (restoreDrillScheduler != null)
			restoreDrillScheduler.stop();
		synchronized (reportSchedulers)
		{
			for (com.ixdaria.obcs.ReportScheduler r : reportSchedulers.values())
				r.stop();
			reportSchedulers.clear();
		}
	}

	/**
	 * (Re)starts the e-mail reports of a profile with its current report settings.
	 */
	private void startReports(ProjectInfo profileHome, UserProfile userProfile)
	{
		// Called on every reload for each loaded profile, so reports restart with fresh settings
		// each time. The new scheduler replaces any entry for the same user ID, and the old one is
		// stopped while the lock is held.
		com.ixdaria.obcs.ReportScheduler r = new com.ixdaria.obcs.ReportScheduler(new com.ixdaria.obx.core.App(userProfile, profileHome.getLocale()), profileHome.getHomeDir(),
				com.ixdaria.obcs.ReportSettings.of(userProfile.getEmailReportSettings()), restoreDrillScheduler, new com.ixdaria.obcs.ReportLogger(System.out));
		synchronized (reportSchedulers)
		{
			com.ixdaria.obcs.ReportScheduler old = reportSchedulers.put(userProfile.getID(), r);
			if (old != null)
				old.stop();
		}
		Thread t = new Thread(r, "[Report]" + userProfile.getName());
		t.setDaemon(true);
		t.start();
	}

	private void stopReports(String userId)
	{
		// Stops and forgets the report scheduler of one user ID; does nothing if there is none.
		synchronized (reportSchedulers)
		{
			com.ixdaria.obcs.ReportScheduler r = reportSchedulers.remove(userId);
			if (r != null)
				r.stop();
		}
	}

	/**
	 * Skipped when appInfo is a ManagedProfile. The response is read to its end and discarded, and
	 * any error is ignored. The flag is set in finally, so a failed attempt is not repeated.
	 */
	private void checkUpdate()
	{
		if (appInfo instanceof ManagedProfile)
			return;

		// check only once
		if (updateChecked)
			return;

		HttpFetcher client = new HttpFetcher();

		String url = "http://www.update-server.example/update/index.xml";
		url += "?ip=" + UrlEncoder.encode(SystemInfo.getLocalhostIP());
		url += "&host=" + UrlEncoder.encode(SystemInfo.getLocalhostName());

		InputStream in = null;
		try
		{
			in = client.openStream(url, null, false);
			byte buffer[] = new byte[2 * 1024];

			while (in.read(buffer) != -1)
				;
		}
		catch (Throwable t)
		{
			// ignore any exception
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Throwable t)
				{
				}
			}

			updateChecked = true;
		}
	}

	/**
	 * Walks the setting homes from last to first. A running scheduler for a home is taken out of
	 * userSchedulers and kept; otherwise the profile is loaded and a new thread started. Whatever
	 * is still in userSchedulers afterwards is stopped before the new list is installed. A home
	 * that ends in continue adds no thread to the new list. The flag only controls whether reused
	 * schedulers are logged as reloaded.
	 */
	private void reloadUserSchedulers(boolean paramboolean) throws IOException
	{
		Map<String, SchedulerThread<ServerInitJobScheduler>> newServerInitSchedulers = new HashMap<String, SchedulerThread<ServerInitJobScheduler>>();

		// set the default reload interval to 10 minutes
		reloadInterval = 10 * 60 * 1000L;

		List<SchedulerThread<UserScheduler>> newSchedulers = new ArrayList<SchedulerThread<UserScheduler>>();
		// The restore drill manager gets the profiles once the schedulers are set: a pending drill looks its set up through them.
		Map<String, ProjectInfo> drillProfiles = new HashMap<String, ProjectInfo>();

		if (debug)
		{
			System.out.println("[Scheduler.reloadUserSchedulers] fAppHome=" + appHome + " fSettingHome=" + settingHome);
			logInfo("[Scheduler.reloadUserSchedulers] fAppHome=" + appHome + " fSettingHome=" + settingHome);
		}

		List<String> alPjInfo = ProjectInfo.listSettingHomes(appHome);
		if (debug)
		{
			System.out.println("[Scheduler.reloadUserSchedulers] alPjInfo.size()=" + alPjInfo.size());
			logInfo("[Scheduler.reloadUserSchedulers] alPjInfo.size()=" + alPjInfo.size());
		}

		// With no homes, nothing is stopped or replaced, so the existing schedulers keep running.
		if (alPjInfo.isEmpty())
		{
			logInfo("No user defined!");

			// Checking update only when no user profile available
			checkUpdate();
		}
		else
		{
			synchronized (userSchedulers)
			{
				for (int i = alPjInfo.size() - 1; i >= 0; i--)
				{
					String sPInfo = alPjInfo.get(i);

					try
					{
						if (sPInfo == null || "".equals(sPInfo))
							continue;

						if (debug)
						{
							System.out.println("[Scheduler.reloadUserSchedulers] Checking setting home: " + sPInfo);
							logInfo("[Scheduler.reloadUserSchedulers] Checking setting home: " + sPInfo);
						}

						// Removes the match from userSchedulers, so only unmatched schedulers are
						// left for stopAllUserSchedulers().
						SchedulerThread<UserScheduler> schedulerThread = takeUserScheduler(sPInfo);
						if (schedulerThread == null)
						{
							ProjectInfo profileHome = new ProjectInfo(appHome.getCanonicalPath(), sPInfo, false, false, false, true);
							UserProfile userProfile = profileHome.getUserProfile();

							String sUserName = userProfile.getName();
							if (sUserName == null || "".equals(sUserName))
							{
								logInfo("User profile not found. Home: '" + profileHome.getHomeDir().getAbsolutePath() + "'");
								continue;
							}

							logInfo("[Scheduler.reloadUserSchedulers] Load user " + sUserName + " from '" + sPInfo + "'.");

							// The report scheduler and drill registration are set up before the
							// retry check below, so they also happen for a profile that is skipped
							// for now.
							if (restoreDrillScheduler != null)
							{
								logInfo("RD: add user " + sUserName + " (" + userProfile.getFile() + ")");
								drillProfiles.put(userProfile.getID(), profileHome);
								startReports(profileHome, userProfile);
							}

							if (profileListener != null)
								profileListener.onProfileLoaded(profileHome, null);

							try
							{
								String userProfileId = profileHome.getUserProfile().getID();
								// Example: a HalfDayRetryException at time T stores T +
								// 43,200,000. Reloads before then skip this profile, and the first
								// reload after that removes the entry and tries again.
								Long retryTime = retryUntil.get(userProfileId);
								if (retryTime != null)
								{
									if (System.currentTimeMillis() < retryTime)
									{
										continue;
									}
									retryUntil.remove(userProfileId);
								}

								// Routes jobs through jobRegistry, lets isJobBlocked veto backup
								// sets, and reports log lines to onJobEvent and events to
								// onJobStarted after the base handling.
								UserScheduler userScheduler = new UserScheduler(profileHome, profileListener, restoreDrillScheduler, webServiceMode)
								{
									@Override
									protected ScheduleJobController getRedirector()
									{
										return jobRegistry;
									}

									@Override
									protected boolean isBackupSetEnabledOn(com.ixdaria.cloudbacko.core.profile.BackupSet backupSet, String capacity)
									{
										// Returning true from isJobBlocked makes this return false
										// regardless of the inherited check.
										return !SchedulerService.this.isJobBlocked(backupSet, capacity) && super.isBackupSetEnabledOn(backupSet, capacity);
									}

									@Override
									protected void onLog(String log)
									{
										SchedulerService.this.onJobEvent(getUserProfile().getID(), log);
									}

									@Override
									protected void onEvent(String jobrunid, String backupsetId, Object job, List<String> outputArguments, JobContext context)
									{
										super.onEvent(jobrunid, backupsetId, job, outputArguments, context);
										SchedulerService.this.onJobStarted(jobrunid, backupsetId, job, outputArguments, context);
									}
								};

								IDNamePair schedulerKey = userScheduler.getSchedulerKey();
								schedulerKey.getUserId();
								String sWUserName = schedulerKey.getUserName();

								schedulerThread = new SchedulerThread<UserScheduler>(userScheduler, "[UserScheduler]" + sPInfo);
								schedulerThread.start();
								logInfo("Start scheduler. User: '" + sWUserName + "' Home: '" + sPInfo + "'");
							}
							catch (TransientException ex)
							{
								// No retryUntil entry is stored, so the next reload, 5 seconds
								// later at most, tries this profile again.
								reloadInterval = Math.min(reloadInterval, 5000L);
								logError(ex.getMessage() + " Retry in " + (reloadInterval / 1000) + " seconds ... User: '" + sUserName + "' Home: '" + sPInfo + "'");
								continue;
							}
							catch (DayRetryException ex)
							{
								// 86,400,000 ms. min(600,000, 86,400,000) leaves reloads at 10
								// minutes, and retryUntil keeps this profile skipped for the day.
								long retry = 24 * 60 * 60 * 1000L; // 1 day
								String userProfileId = profileHome.getUserProfile().getID();
								retryUntil.put(userProfileId, System.currentTimeMillis() + retry);

								reloadInterval = Math.min(reloadInterval, retry);
								logError(ex.getMessage() + " Retry in " + (retry / 1000) + " seconds ... User: '" + sUserName + "' Home: '" + sPInfo + "'");
								continue;
							}
							catch (HalfDayRetryException ex)
							{
								// 43,200,000 ms, handled the same way as the day retry.
								long retry = 12 * 60 * 60 * 1000L; // 12 hours
								String userProfileId = profileHome.getUserProfile().getID();
								retryUntil.put(userProfileId, System.currentTimeMillis() + retry);

								reloadInterval = Math.min(reloadInterval, retry);
								logError(ex.getMessage() + " Retry in " + (retry / 1000) + " seconds ... User: '" + sUserName + "' Home: '" + sPInfo + "'");
								continue;
							}
							catch (ProfileRetryException ex)
							{
								long retry = 12 * 60 * 60 * 1000L; // 12 hours
								String userProfileId = profileHome.getUserProfile().getID();
								retryUntil.put(userProfileId, System.currentTimeMillis() + retry);

								reloadInterval = Math.min(reloadInterval, retry);
								logError(ex.getMessage() + " Retry in " + (retry / 1000) + " seconds ... User: '" + sUserName + "' Home: '" + sPInfo + "'");
								continue;
							}
							catch (ProfileException ex)
							{
								// Leaves both reloadInterval and retryUntil alone, so the next
								// regular reload tries again.
								logError(ex.getMessage() + " Retry in " + (reloadInterval / 1000) + " seconds ... User: '" + sUserName + "' Home: '" + sPInfo + "'");
								continue;
							}
							catch (Throwable t1)
							{
								// Caps the next reload at 300 seconds.
								reloadInterval = Math.min(reloadInterval, 5 * 60 * 1000L);
								logError(t1.getMessage() + " Retry in " + (reloadInterval / 1000) + " seconds ... User: '" + sUserName + "' Home: '" + sPInfo + "'");
								continue;
							}
						}
						else
						{
							UserScheduler userScheduler = schedulerThread.getJob();
							if (userScheduler == null)
							{
								logError(" Cannot get running Schedule" + sPInfo);
								continue;
							}

							// The stopped scheduler is already out of userSchedulers and is not
							// added back. The next reload, within 5 seconds, finds no match for
							// this home and loads the profile anew.
							if (!userScheduler.isRunning())
							{
								reloadInterval = Math.min(reloadInterval, 5000L);
								continue;
							}

							IDNamePair schedulerKey = userScheduler.getSchedulerKey();
							schedulerKey.getUserId();
							String sWUserName = schedulerKey.getUserName();

							ProjectInfo profileHome = userScheduler.getProfileHost();
							UserProfile userProfile = profileHome.getUserProfile();

							if (restoreDrillScheduler != null)
							{
								drillProfiles.put(userProfile.getID(), profileHome);
								startReports(profileHome, userProfile);
							}

							if (paramboolean)
							{
								logInfo("Reload scheduler. User: '" + sWUserName + "' Home: '" + sPInfo + "'");
							}
						}

						if (initialized)
						{
							IDNamePair schedulerKey = schedulerThread.getJob().getSchedulerKey();
							String userId = schedulerKey.getUserId();
							String userName = schedulerKey.getUserName();
							SchedulerThread<ServerInitJobScheduler> serverInitSchedulerThread = null;
							// Moves an existing thread for this user ID into the new map. A thread
							// is created only when neither map has one, and a failure there is
							// logged without dropping the user scheduler.
							serverInitSchedulerThread = serverInitSchedulers.remove(userId);
							if (serverInitSchedulerThread == null && !newServerInitSchedulers.containsKey(userId))
							{
								try
								{
									logInfo("Create Server Init Job Scheduler. User: '" + userName + "' Home: '" + sPInfo + "'");

									ServerInitJobScheduler serverInitJobScheduler = new ServerInitJobScheduler(schedulerKey, this);

									serverInitSchedulerThread = new SchedulerThread<ServerInitJobScheduler>(serverInitJobScheduler, "[ServerInitJobScheduler]"
											+ userName);
									serverInitSchedulerThread.start();
								}
								catch (Throwable t)
								{
									logException(t);
								}
							}
							if (serverInitSchedulerThread != null)
							{
								logInfo("Start Server Init Job Scheduler. User: '" + userName + "' Home: '" + sPInfo + "'");
								newServerInitSchedulers.put(userId, serverInitSchedulerThread);
							}
						}

						newSchedulers.add(schedulerThread);
					}
					catch (Throwable t)
					{
						// The continue statements inside the try still run finally, so every home
						// gets the finished line.
						logError("Load user profile from " + sPInfo + " failed. Error = " + DebugLog.getStackTraceString(t, true));
					}
					finally
					{
						logInfo("Finished load user profile from " + sPInfo + ".");
					}
				}

				// Leftover schedulers are stopped and their drill profiles removed before this
				// pass's profiles are added to the drill manager.
				stopAllUserSchedulers();
				userSchedulers.addAll(newSchedulers);
				jobRegistry.setSchedulers(newSchedulers);
				if (restoreDrillScheduler != null)
					drillProfiles.forEach(restoreDrillScheduler::addProfile);

				if (initialized)
				{
					// The old map now holds only user IDs not seen in this pass; those are stopped
					// before the new map is installed.
					synchronized (serverInitSchedulers)
					{
						stopAllServerInitSchedulers();
						serverInitSchedulers.putAll(newServerInitSchedulers);
					}
				}

				// thread debug
				if (debug)
				{
					ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
					int noThreads = currentGroup.activeCount();
					// enumerate may fill fewer slots than activeCount reported. A null slot throws
					// inside the try and is logged as a thread with no information.
					Thread[] lstThreads = new Thread[noThreads];
					currentGroup.enumerate(lstThreads);

					for (int i = 0; i < noThreads; i++)
					{
						try
						{
							logInfo("Thread No:" + i + " = " + lstThreads[i].getName() + ", ID:" + lstThreads[i].threadId());
						}
						catch (Exception e)
						{
							logInfo("Thread No:" + i + " = Thread with no information");
						}
					}
					// thread debug end
				}
			}
		}
	}

	private void stopAllUserSchedulers()
	{
		if (debug)
			System.out.println("[Scheduler.stopAllUserSchedulers] Stopping all user scheduler ...");

		// Each scheduler is stopped and its thread joined before the next one. Its drill profile
		// and reports are removed, and the list ends empty, including entries skipped for a null
		// job.
		synchronized (userSchedulers)
		{
			for (SchedulerThread<UserScheduler> schedulerThread : userSchedulers)
			{
				UserScheduler userScheduler = schedulerThread.getJob();
				if (userScheduler == null)
				{
					logError("Cannot get un-used Schedule");
					continue;
				}

				userScheduler.stop();

				// Wait for the scheduler to stop completely
				try
				{
					schedulerThread.join();
				}
				catch (Throwable t)
				{}

				IDNamePair schedulerKey = userScheduler.getSchedulerKey();
				String sWUserName = schedulerKey.getUserName();

				logInfo("Stop scheduler. User: '" + sWUserName + "' Home: '" + userScheduler.getProfileDirPath() + "'");

				if (restoreDrillScheduler != null)
				{
					restoreDrillScheduler.removeProfile(userScheduler.getUserProfile());
					stopReports(userScheduler.getSchedulerKey().getUserId());
				}
			}

			userSchedulers.clear();
		}
	}

	private void stopAllServerInitSchedulers()
	{
		if (debug)
			System.out.println("[Scheduler.stopAllWebsocketJobManagers] Stopping all Server Init Job Schedulers ...");
		synchronized (serverInitSchedulers)
		{
			// Stops each job manager without waiting for its thread and removes entries through
			// the iterator, so the map ends empty.
			Set<Entry<String, SchedulerThread<ServerInitJobScheduler>>> schedulerThreads = serverInitSchedulers.entrySet();
			Iterator<Entry<String, SchedulerThread<ServerInitJobScheduler>>> iterator = schedulerThreads.iterator();
			while (iterator.hasNext())
			{
				Entry<String, SchedulerThread<ServerInitJobScheduler>> entry = iterator.next();
				SchedulerThread<ServerInitJobScheduler> schedulerThread = entry.getValue();
				ServerInitJobScheduler serverInitJobScheduler = schedulerThread.getJob();
				logInfo("Stop Server Init Job Scheduler. User: '" + serverInitJobScheduler.getUserName() + "'");
				serverInitJobScheduler.stopJobManager();
				iterator.remove();
			}
		}
	}

	/**
	 * Removes and returns the first scheduler whose profile directory path equals dir, or null for
	 * null, empty or no match. The caller then owns the thread.
	 */
	private SchedulerThread<UserScheduler> takeUserScheduler(String dir)
	{
		if (dir == null || "".equals(dir))
			return null;

		synchronized (userSchedulers)
		{
			for (int i = 0; i < userSchedulers.size(); i++)
			{
				SchedulerThread<UserScheduler> schedulerThread = userSchedulers.get(i);

				UserScheduler userScheduler = schedulerThread.getJob();
				if (dir.equals(userScheduler.getProfileDirPath()))
				{
					userSchedulers.remove(i);
					return schedulerThread;
				}
			}
			return null;
		}
	}

	private void registerWrappers()
	{
		// The Lotus and MAPI wrappers are only registered on Windows.
		if (!SystemInfo.isWindows)
			return;

		registerLotusWrapper();

		registerMAPIWrapper();
	}

	private void registerLotusWrapper()
	{
		// The Notes path is tried first and the Domino path second. isNotesBIn records which one
		// was found, and null means neither was.
		Boolean isNotesBIn = null;
		String strNotesIniFullPath = null;
		try
		{
			strNotesIniFullPath = LotusBackupManager.getNotesDefaultNotesIniPath();
			isNotesBIn = Boolean.valueOf(true);
		}
		catch (Throwable th)
		{
			try
			{
				strNotesIniFullPath = LotusBackupManager.getDominoDefaultNotesIniPath();
				isNotesBIn = Boolean.valueOf(false);
			}
			catch (Throwable thx)
			{}
		}

		if (isNotesBIn == null)
		{
			logInfo("NO notes.ini detected");
			return;
		}

		try
		{
			logInfo("Detected notes.ini=" + strNotesIniFullPath + ". Start checking Lotus wrapper status...");

			RegisterLotusWrapperResult result = LotusBackupManager.registerWrapper(isNotesBIn, true);
			for (String line : result.getResult())
			{
				logInfo(line);
			}

			String err = result.getError();
			if (err != null && !"".equals(err))
				logError(err);
		}
		catch (Throwable t)
		{
			logException(t);
		}
	}

	private void registerMAPIWrapper()
	{
		boolean needLoad = false;
		String version = null;
		try
		{
			version = MAPIExMessageBackupManager.getVersion();
			// Needs a detected version that is not of the Exchange 2016-or-above type; any error
			// during detection counts as not detected.
			needLoad = version != null && !MSExchangeBackupManager.isExchange2016orAboveType(version);
		}
		catch (Throwable th)
		{}

		if (!needLoad)
		{
			logInfo("NO MAPIExMessage manager detected");
			return;
		}

		try
		{
			logInfo("Detected MAPIExMessage manager version=" + version + ". Start checking MAPI wrapper status...");

			RegisterMAPIWrapperResult registerMAPIWrapperResult = MAPIExMessageBackupManager.registerWrapper(version, true, true);
			for (String line : registerMAPIWrapperResult.getResult())
			{
				logInfo(line);
			}

			String err = registerMAPIWrapperResult.getError();
			if (err != null && !"".equals(err))
				logError(err);
		}
		catch (Throwable t)
		{
			logException(t);
		}
	}

	public void logInfo(String message)
	{
		logger.log(TimeUtil.getLogTime() + "[info] " + message);
	}

	public void logError(String message)
	{
		logger.log(TimeUtil.getLogTime() + "[error] " + message);
	}

	public void logException(Throwable t)
	{
		logError(t.getMessage() + ", stacktrace: " + DebugLog.getStackTraceString(t, true));
	}

	/**
	 * Goes to wsScheduler.log when that logger exists, otherwise to the main log.
	 */
	public void logWsInfo(String message)
	{
		if (wsLogger != null)
			wsLogger.log(TimeUtil.getLogTime() + "[info] " + message);
		else
			logInfo(message);
	}

	public void logWsError(String message)
	{
		if (wsLogger != null)
			wsLogger.log(TimeUtil.getLogTime() + "[error] " + message);
		else
			logInfo(message);
	}

	public void logWsException(Throwable t)
	{
		logWsError(t.getMessage() + ", stacktrace: " + DebugLog.getStackTraceString(t, true));
	}

	/**
	 * Matches the argument against each scheduler's profile directory path and returns null for
	 * null, empty or no match.
	 */
	public UserProfile getUserProfile(String userId)
	{
		if (userId == null || "".equals(userId))
			return null;

		synchronized (userSchedulers)
		{
			for (SchedulerThread<UserScheduler> schedulerThread : userSchedulers)
			{
				UserScheduler userScheduler = schedulerThread.getJob();
				if (userScheduler == null)
					continue;

				if (userScheduler.getProfileDirPath().equals(userId))
					return userScheduler.getUserProfile();
			}

			return null;
		}
	}

	public String getLogFileName()
	{
		return "scheduler.log";
	}

	/**
	 * Hook for subclasses. While it returns true, run() only waits and runManualJob refuses jobs.
	 */
	protected boolean isPaused()
	{
		return false;
	}

	public void wakeUp()
	{
		synchronized (waiter)
		{
			waiter.notifyAll();
		}
	}

	/**
	 * Hook. Returning true disables the backup set in every UserScheduler created by a reload.
	 */
	protected boolean isJobBlocked(BackupSet backupSet, String capacity)
	{
		return false;
	}

	/**
	 * Hook called after each UserScheduler event and each drill result; job is null for drill
	 * results.
	 */
	protected void onJobStarted(String jobrunid, String backupsetid, Object job, List<String> outputArguments, JobContext context)
	{}

	/**
	 * Hook receiving each UserScheduler log line with that scheduler's profile ID.
	 */
	protected void onJobEvent(String userId, String payload)
	{}

	/**
	 * Rejects jobs while stopped or paused. In web-service mode, a ManualJobRequest wrapping an
	 * AbstractJob is first offered to the scheduler jobRegistry finds for its user and backup set.
	 * Otherwise, or if that scheduler declines, each user scheduler is tried in list order under
	 * the lock, and the first to accept wins; if none does, it throws.
	 */
	@Override
	public boolean runManualJob(JobRequest job) throws Exception
	{
		if (stopped)
			throw new Exception("Scheduler service is stopped");
		if (isPaused())
			throw new Exception("Scheduler service is paused");

		if (webServiceMode && job instanceof ManualJobRequest)
		{
			ManualJobRequest manualJob = (ManualJobRequest) job;
			String userId = manualJob.getUserId();

			Object realJob = manualJob.getJob();
			if (realJob instanceof AbstractJob)
			{
				UserScheduler userScheduler = null;
				String backupSetId = ((AbstractJob) realJob).getBSetID();
				userScheduler = jobRegistry.findUserScheduler(userId, backupSetId, true);
				if (userScheduler != null)
				{
					if (userScheduler.runManualJob(job))
						return true;
				}
			}
		}

		synchronized (userSchedulers)
		{
			for (SchedulerThread<UserScheduler> schedulerThread : userSchedulers)
			{
				UserScheduler userScheduler = schedulerThread.getJob();
				if (userScheduler.runManualJob(job))
					return true;
			}
		}

		throw new Exception("Manual job not run");
	}

}
