package com.ixdaria.gwsbackup;

import com.ixdaria.afc.IDNamePair;
import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.IBackupSetEventListener;
import com.ixdaria.afc.event.IGeneralEventListener;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.TimeUtil;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.cloudbacko.util.license.LicenseException;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obcs.sch.restoredrill.RestoreDrillJobManager;
import com.ixdaria.obx.core.bset.ws.entity.json.AbstractJob;
import com.ixdaria.obx.core.profile.ProfileCreateException;
import com.ixdaria.obx.core.profile.ProfileException;
import com.ixdaria.obx.core.profile.ProfileReadException;
import com.ixdaria.obx.core.profile.ProfileWriteException;
import com.ixdaria.obx.cxp.cloud.AbstractSchedule;
import com.ixdaria.obx.cxp.cloud.ServerSettings;
import com.ixdaria.obx.util.netshare.MountedNetShare;
import com.ixdaria.obx.util.netshare.NetShareManager;
import com.ixdaria.obx.util.netshare.NetShareMountControl;
import com.ixdaria.obx.util.netshare.NetShareMountOptions;
import com.ixdaria.obx.util.netshare.NetShareSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one profile's reload loop and owns one scheduler thread per backup set, plus a routine job
 * thread in client mode. The interval tables are computed as int before widening to long; the
 * largest, 2 days, is 172,800,000 ms and fits in an int, but an entry of about 25 days or more
 * would overflow.
 */
public class UserScheduler implements JobSubmitter, Runnable
{
	// sleep intervals (ms) between profile reloads from server,
	// the index advances with each consecutive failure to load the profile
	private static final long[] normalSleepIntervals = {
			 5 * 60 * 1000,           // index =  0 = 5 minutes
			 5 * 60 * 1000,           // index =  1 = 5 minutes
			 5 * 60 * 1000,           // index =  2 = 5 minutes
			 5 * 60 * 1000,           // index =  3 = 5 minutes
			 5 * 60 * 1000,           // index =  4 = 5 minutes
			 5 * 60 * 1000,           // index =  5 = 5 minutes
			 5 * 60 * 1000,           // index =  6 = 5 minutes
			 5 * 60 * 1000,           // index =  7 = 5 minutes
			 5 * 60 * 1000,           // index =  8 = 5 minutes
			 5 * 60 * 1000,           // index =  9 = 5 minutes
			 5 * 60 * 1000,           // index = 10 = 5 minutes
			 5 * 60 * 1000,           // index = 11 = 5 minutes
			60 * 60 * 1000,           // index = 12 = 1 hour
			60 * 60 * 1000,           // index = 13 = 1 hour
			60 * 60 * 1000,           // index = 14 = 1 hour
			60 * 60 * 1000,           // index = 15 = 1 hour
			60 * 60 * 1000,           // index = 16 = 1 hour
			 6 * 60 * 60 * 1000,      // index = 17 = 6 hours
			 6 * 60 * 60 * 1000,      // index = 18 = 6 hours
			 6 * 60 * 60 * 1000,      // index = 19 = 6 hours
			24 * 60 * 60 * 1000,      // index = 20 = 24 hours
			24 * 60 * 60 * 1000,      // index = 21 = 24 hours
			24 * 60 * 60 * 1000,      // index = 22 = 24 hours
			24 * 60 * 60 * 1000,      // index = 23 = 24 hours
			24 * 60 * 60 * 1000,      // index = 24 = 24 hours
			24 * 60 * 60 * 1000,      // index = 25 = 24 hours
			24 * 60 * 60 * 1000,      // index = 26 = 24 hours
			24 * 60 * 60 * 1000,      // index = 27 = 24 hours
			24 * 60 * 60 * 1000,      // index = 28 = 24 hours
			24 * 60 * 60 * 1000,      // index = 29 = 24 hours
			24 * 60 * 60 * 1000,      // index = 30 = 24 hours
			24 * 60 * 60 * 1000,      // index = 31 = 24 hours
			24 * 60 * 60 * 1000,      // index = 32 = 24 hours
			24 * 60 * 60 * 1000,      // index = 33 = 24 hours
			24 * 60 * 60 * 1000,      // index = 34 = 24 hours
			24 * 60 * 60 * 1000,      // index = 35 = 24 hours
			24 * 60 * 60 * 1000,      // index = 36 = 24 hours
			24 * 60 * 60 * 1000,      // index = 37 = 24 hours
			24 * 60 * 60 * 1000,      // index = 38 = 24 hours
			24 * 60 * 60 * 1000,      // index = 39 = 24 hours
			24 * 60 * 60 * 1000,      // index = 40 = 24 hours
			24 * 60 * 60 * 1000,      // index = 41 = 24 hours
			24 * 60 * 60 * 1000,      // index = 42 = 24 hours
			24 * 60 * 60 * 1000,      // index = 43 = 24 hours
			24 * 60 * 60 * 1000,      // index = 44 = 24 hours
			24 * 60 * 60 * 1000,      // index = 45 = 24 hours
			24 * 60 * 60 * 1000,      // index = 46 = 24 hours
			24 * 60 * 60 * 1000,      // index = 47 = 24 hours
			24 * 60 * 60 * 1000,      // index = 48 = 24 hours
		},

		websocketSleepIntervals = {
			 8 * 60 * 1000,           // index =  0 = 8 minutes
			 8 * 60 * 1000,           // index =  1 = 8 minutes
			 8 * 60 * 1000,           // index =  2 = 8 minutes
			 8 * 60 * 1000,           // index =  3 = 8 minutes
			 8 * 60 * 1000,           // index =  4 = 8 minutes
			 8 * 60 * 1000,           // index =  5 = 8 minutes
			 8 * 60 * 1000,           // index =  6 = 8 minutes
			 8 * 60 * 1000,           // index =  7 = 8 minutes
			 3 * 60 * 60 * 1000,      // index =  8 = 3 hours
			 3 * 60 * 60 * 1000,      // index =  9 = 3 hours
			 3 * 60 * 60 * 1000,      // index = 10 = 3 hours
			 3 * 60 * 60 * 1000,      // index = 11 = 3 hours
			 7 * 60 * 60 * 1000,      // index = 12 = 7 hours
			 7 * 60 * 60 * 1000,      // index = 13 = 7 hours
			 2 * 24 * 60 * 60 * 1000, // index = 14 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 15 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 16 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 17 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 18 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 19 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 20 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 21 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 22 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 23 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 24 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 25 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 26 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 27 = 2 days
			 2 * 24 * 60 * 60 * 1000, // index = 28 = 2 days
		};

	private static final int iPauseInterval = 10000;            // interval (ms) to sleep between checks for profile reload

	private ProfileLoader profileLoader;

	private FileLogger logger;                                  // scheduler log file

	private int intervalIndex = 0;                              // index into the sleep intervals, 0 after a successful reload

	private File profileDir;                                    // profile folder
	ProjectInfo profileHost;

	private ProfileListener callback = null;                    // notified after each profile reload

	private IGeneralEventListener generalEventListener = new GeneralEventListener();

	private IBackupSetEventListener backupSetEventListener = new BackupSetEventListener();

	private RoutineEventListener backupSetListener = new BackupEventListener();

	private BackupSetEvent backupSetEvent = new BackupSetEvent();

	private GeneralEvent<IGeneralEventListener> generalEvent = new GeneralEvent<>();

	private final Sleeper sleeper = new Sleeper();

	private ArrayList<SchedulerThread<BackupSetSchedule>> bSetSchedulers = new ArrayList<>();

	private volatile boolean stopped = false;

	private SchedulerThread<RoutineJob> routineJob;

	private RoutineEventSource routineEvents = new RoutineEventSource();

	private RestoreDrillJobManager restoreDrill = null;

	private volatile boolean forceRefresh = false;

	public final boolean websocketMode;

	/**
	 * user backup scheduler
	 * @param profileHost profile whose backup sets are scheduled
	 * @param callback ProfileListener notified after each profile reload (can be null)
	 * @param restoreDrill RestoreDrillJobManager
	 * @param websocketMode <tt>true</tt> if the scheduler runs in websocket mode
	 */
	public UserScheduler(ProjectInfo profileHost, ProfileListener callback, RestoreDrillJobManager restoreDrill, boolean websocketMode)
		throws ProfileException
	{
		this.profileHost = profileHost;
		this.callback = callback;
		this.restoreDrill = restoreDrill;
		this.websocketMode = websocketMode;

		this.profileDir = profileHost.getProfileHome();

		if (!profileDir.exists())
		{
			try
			{
				FileUtil.mkdirs(profileDir, true);

				FileUtil.changeFileModes(profileDir, "755");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		profileLoader = new ProfileLoader(profileHost, generalEvent);

		if (!websocketMode)
		{
			File logDir = new File(profileDir, "log");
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
		}

		File debugLogFile = new File(profileDir, SCHEDULER_LOG_PATH);
		if (websocketMode)
		{
			// Same folder as the normal scheduler log, but under a different file name. Websocket
			// mode also skips creating the log folder.
			debugLogFile = new File(debugLogFile.getParentFile(), "wsDebug.log");
		}
		// The argument order matches DebugLog.enableFileLog, where the second and third arguments
		// are the log size and the maximum log count. Here 256 * 1024 = 262,144.
		this.logger = new FileLogger(debugLogFile, 256 * 1024, 10, 5000);

		// only load the profile from server when not in websocket mode
		if (!websocketMode && profileHost.isRemoteProfile())
		{
			// Only the server load can throw here. The profile host is closed before rethrowing
			// because no scheduler object exists to close it later through stop().
			try
			{
				profileLoader.reloadFromServer();
			}
			catch (ProfileException ex)
			{
				profileHost.close();
				throw ex;
			}
		}
	}

	@Override
	public void run()
	{
		String sThisMethod = "UserScheduler.run";

		long[] lSleepIntervals = websocketMode ? websocketSleepIntervals : normalSleepIntervals;

		// start file logger
		if (this.logger != null)
		{
			Thread t = Thread.currentThread();
			// The logger thread is named after the calling thread and the profile home. It is
			// closed in the outer finally, whichever way run() exits.
			new Thread(this.logger, "[Logger-" + t.getName() + "]" + profileHost.getProfileHome()).start();
		}

		// start both general and job event listener
		this.generalEvent.addListener(generalEventListener);

		this.backupSetEvent.addListener(backupSetEventListener);

		this.routineEvents.addListener(backupSetListener);

		try
		{
			writeInfo("Scheduler Version='" + this.profileHost.getVersionInfo().getVersion() + "'");
			writeInfo("OS Name='" + SystemInfo.OS_NAME + "' Version='"
					+ SystemInfo.OS_VERSION + "'");
			writeInfo("Java Vendor='" + SystemInfo.JAVA_VENDOR
					+ "' Version='" + SystemInfo.JAVA_VERSION + "'");
			writeInfo("Computer Name='" + SystemInfo.getLocalhostName() + "'");
			writeInfo("User='" + this.profileHost.getUserProfile().getName() + "''");
			logInfo("Starting UserScheduler ...", sThisMethod);

			// Returning here skips the inner finally, so stop() is not called again. The outer
			// finally still removes the listeners and closes the logger.
			if (this.stopped)
			{
				return;
			}

			logInfo("UserScheduler started.", sThisMethod);

			try
			{
				// The two loads are guarded separately so that a failure in one does not stop the
				// other or keep the loop from starting.
				try
				{
					reloadBSetSchedulers();
				}
				catch (Exception e)
				{
					logException(e, sThisMethod);
				}

				try
				{
					reloadRoutineJob();
				}
				catch (Exception e)
				{
					logException(e, sThisMethod);
				}

				// Setting this to the start time means the first server reload comes one interval
				// after start, 5 minutes in normal mode, since the constructor has already loaded
				// the profile.
				long tProrfileFastRefreshTimeMax = System.currentTimeMillis(); // time the profile was last reloaded (ms)

				this.intervalIndex = 0;
				long lLastSleep = lSleepIntervals[this.intervalIndex]; // current sleep interval (ms) before reloading from server

				do
				{
					long tNow = System.currentTimeMillis();
					boolean bForceRefresh = this.forceRefresh;

					try
					{
						String tHasUpdated = "";

						// A local change takes precedence over a timed server reload in the same
						// pass. It also resets the backoff.
						if (this.profileLoader.isModified())
						{
							tProrfileFastRefreshTimeMax = tNow;

							this.profileLoader.reload();

							tHasUpdated = "Profile is updated.";

							this.intervalIndex = 0;
							lLastSleep = lSleepIntervals[this.intervalIndex];

							if (DEBUG)
							{
							    writeInfo ("[UserScheduler] local profile " + profileLoader.getProfileName() + " updated at " + profileLoader.getLastModified() + ", lRemoteSleepInterval=" + lLastSleep);
							}
						}
						else if (this.profileHost.isRemoteProfile() && (((tNow - tProrfileFastRefreshTimeMax) > lLastSleep) || bForceRefresh))
						{
							if (!websocketMode)
							{
								tProrfileFastRefreshTimeMax = tNow;

								this.profileLoader.reloadFromServer();
								tHasUpdated = "Profile is reloaded from server.";

								this.intervalIndex = 0;
								lLastSleep = lSleepIntervals[this.intervalIndex];
							}
							else if (bForceRefresh)
							{
								if (DEBUG)
								{
								    writeInfo ("bForceRefreshProfile = " + this.forceRefresh);
								}
								tHasUpdated = "Enforced reloaded from server in websocket mode.";
								this.profileLoader.reload();
								this.profileLoader.reloadFromServer();
							}
						}

						if (!"".equals(tHasUpdated))
						{
							tHasUpdated += " Reloading scheduler ...";

							logInfo(tHasUpdated,
									sThisMethod);

							reloadBSetSchedulers();
							reloadRoutineJob();

							logInfo(tHasUpdated + " Completed", sThisMethod);

							if (this.callback != null)
							{
								this.callback.onProfileReloaded(this.profileHost, null);
							}
						}
					}
					catch (ProfileCreateException e)
					{
						logError(e.getMessage(), sThisMethod);

						if (this.callback != null)
						{
							this.callback.onProfileReloaded(this.profileHost, e);
						}

						break;
					}
					catch (ProfileReadException e)
					{
						logError(e.getMessage(), sThisMethod);

						if (this.callback != null)
						{
							this.callback.onProfileReloaded(this.profileHost, e);
						}

						break;
					}
					catch (ProfileWriteException e)
					{
						logError(e.getMessage(), sThisMethod);

						if (this.callback != null)
						{
							this.callback.onProfileReloaded(this.profileHost, e);
						}

						break;
					}
					catch (ProfileException e)
					{
						logError(e.getMessage(), sThisMethod);

						if (this.callback != null)
						{
							this.callback.onProfileReloaded(this.profileHost, e);
						}

						// give up after the last sleep interval has been used
						if (this.intervalIndex == lSleepIntervals.length)
						{
							break;
						}

						lLastSleep = lSleepIntervals[this.intervalIndex];
						this.intervalIndex++;
					}
					catch (Throwable t)
					{
						logException(t, sThisMethod);

						if (this.callback != null)
						{
							this.callback.onProfileReloaded(this.profileHost, t);
						}
					}

					// This flag is cleared only after a full pass, including any reload and
					// scheduler rebuild. runManualJob relies on that to know the refresh has
					// finished. It is cleared even when the pass threw, but only when this pass saw it set.
					if (bForceRefresh)
					{
						this.forceRefresh = false;
					}

					// pause for a while
					this.sleeper.sleep(iPauseInterval);

					// stop() sets the flag and wakes up the sleeper to break this loop
				} while (!this.stopped);
			}
			finally
			{
				// Scheduler threads are joined before stop() closes the profile host. stop() also
				// makes isRunning false after a break, so runManualJob then rejects requests.
				stopAllBSetSchedulers();
				stopRoutineJob();

				stop();
				logInfo("UserScheduler stopped.", sThisMethod);
			}
		}
		finally
		{
			this.generalEvent.removeListener(generalEventListener);

			this.backupSetEvent.removeListener(backupSetEventListener);

			this.routineEvents.removeListener(backupSetListener);

			if (this.logger != null)
			{
				this.logger.close();
			}
		}
	}

	@Override
	public void stop()
	{
		// The flag is set before the sleeper is woken, so the loop sees it when it checks. This
		// also runs from run()'s finally, so after an external stop it executes a second time.
		this.stopped = true;
		this.sleeper.wakeUp();
		this.profileHost.close();
	}

	/**
	 * check if UserScheduler is still running
	 *
	 * @return boolean <tt>true</tt> for running
	 *                 <tt>false</tt> for not running
	 */
	public boolean isRunning()
	{
		return !this.stopped;
	}

	/**
	 * return the key of this UserScheduler
	 *
	 * @return IDNamePair key represent this scheduler
	 */
	@Override
	public IDNamePair getSchedulerKey()
	{
		return getSchedulerKey(this.profileHost);
	}

	/**
	 *
	 * @param profileHost
	 * @return IDNamePair key represent a scheduler, the key is used as the name of scheduler
	 */
	public static IDNamePair getSchedulerKey(ProjectInfo profileHost)
	{
		UserProfile userProfile = profileHost.getUserProfile();

		String key = userProfile.getID();

		String name = userProfile.getName();

		// The key falls back to the name when the ID is null or empty.
		key = (key == null || "".equals(key)) ? name : key;

		ServerSettings serverSettings = null;

		String id = null;

		String host = null;

		if (profileHost.isRemoteProfile())
		{
			serverSettings = userProfile.getServerSettings();

			if (serverSettings != null)
			{
				id = serverSettings.getLicenseKey();

				host = serverSettings.getHost();
			}
		}

		// Only remote profiles with a non-blank license key get a suffix. For example, ID "u1",
		// name "bob", key " K " and host "h" give ("u1@K", "bob@h"); the key is trimmed first.
		if (id != null && !"".equals(id = id.trim()))
		{
			key = key + "@" + id;

			name = name + "@" + host;

			return new IDNamePair(key, name);
		}

		return new IDNamePair(key, name);
	}

	/**
	 * return profile directory
	 *
	 * @return String full file path of the profile directory
	 */
	public String getProfileDirPath()
	{
		return this.profileDir.getAbsolutePath();
	}

	private void reloadBSetSchedulers()
	{
		if (!ProjectInfo.getAppContext().isSchedulerEnabled())
		{
			return;
		}

		if (DEBUG)
		{
		    writeInfo ("[UserScheduler] reloadBSetSchedulers");
		}

		String sMethod  = "UserScheduler.reloadBSetSchedulers";

		ArrayList<SchedulerThread<BackupSetSchedule>> reloadedBSetSchedulerList = new ArrayList<SchedulerThread<BackupSetSchedule>>();

		NetShareManager netShareManager = NetShareManager.getInstance();

		List<MountedNetShare> mountedNetShares = new ArrayList<MountedNetShare>(16);

		UserProfile obx = this.profileHost.getUserProfile();

		// stop if trial has expired
		if (this.profileHost.isTrial())
		{
			if (obx.getTrialExpiryDate() <= 0)
			{
				return;
			}
		}

		// iterate through all the backup sets found in the user profile
		// schedulers which already exist inside bSetSchedulers will be updated
		// the other backup sets will start new schedulers
		synchronized (this.bSetSchedulers)
		{
		for (BackupSet bSetInProfile : obx.getBackupSetList())
		{
            if (DEBUG) writeInfo("[UserScheduler.reloadBSetSchedulers] bSetInProfile (" + bSetInProfile.getID() + ") " + bSetInProfile.getName() + " owned by " + bSetInProfile.getOwner());

			if (SystemInfo.IS_CDP_SUPPORTED && this.profileHost.isClientMode())
			{
				// Only non-FILE sets in client mode on CDP-capable systems are migrated. When a
				// migration happens, the new periodic schedule is bound to this computer.
				if (!"FILE".equals(bSetInProfile.getType()))
				{
					if (bSetInProfile.migrateCdpSettingsToPeriodicSchedule())
					{
						// run the migrated schedule on this computer
						bSetInProfile.setRunScheduleOnThisComputer(true);
					}
				}
			}

		    try
			{
				String cdpRemoteComputerName = bSetInProfile.getCdpSettings().getComputerName();

				// mount the NetShare folders of the selected sources when a CDP computer is set
				if (netShareManager != null && cdpRemoteComputerName != null && !"".equals(cdpRemoteComputerName))
				{
					for (String selectedSource: bSetInProfile.getSelectedSourceList())
					{
						try
						{
							NetShareSource netShareSource = netShareManager.getNetShareSource(bSetInProfile, selectedSource);

							// not a NetShare source, ignore it
							if(netShareSource == null)
							{
								continue;
							}

							MountedNetShare v = netShareManager.mount(netShareSource, new NetShareMountControl(new NetShareMountOptions(), profileHost.getNetShareSettings()), "UserScheduler.reloadBSetSchedulers");

							// keep the mounted share to unmount it afterwards
							if(v != null)
							{
								mountedNetShares.add(v);
								writeInfo("NetShare - " + v.toString());
							}
						}
						catch (Throwable t)
						{
							writeError(t.getMessage());
						}
					}
				}

				// This check comes after the NetShare mount, so shares are still mounted for
				// server-run sets. Their old scheduler stays in bSetSchedulers and is stopped
				// below.
				if (this.profileHost.isRemoteProfile() && bSetInProfile.isRunOnServer())
				{
					continue;
				}

				BackupJobRegistry.cleanUp(this.profileHost, bSetInProfile.getID());

				// try to obtain the existing scheduler of the backup set
				// if there is none, a new scheduler will be created and be put inside reloadedBSetSchedulerList
				SchedulerThread<BackupSetSchedule> bSetSch = removeBSetScheduler(bSetInProfile.getID());

				if (DEBUG) writeInfo("[UserScheduler.reloadBSetSchedulers] bSetSchThread " + (bSetSch != null? bSetSch.getName(): "null") + bSetInProfile.getName()
						+ " owned by " + bSetInProfile.getOwner());

				// check if the backup set, its schedule and its CDP are all disabled
				if (!isBackupSetEnabled(bSetInProfile) && !isScheduleEnabled(bSetInProfile) && !isCdpEnabled(bSetInProfile))
				{
					if (DEBUG) writeInfo("[UserScheduler.reloadBSetSchedulers] bSetSchThread " + (bSetSch != null? bSetSch.getName(): "null") + " bset enabled = " + isBackupSetEnabled(bSetInProfile) + " schedule enabled = " + isScheduleEnabled(bSetInProfile) + " cdp enabled = " + isCdpEnabled(bSetInProfile));

					// stop any running scheduler if the backup set is disabled
					if (bSetSch != null)
					{
						stopBSetScheduler(bSetSch);
					}

					continue;
				}

				// reload if the scheduler has been created
				if (bSetSch != null)
				{
					BackupSetSchedule bSetSchThread = bSetSch.getJob();

					// update the scheduler with new backup set settings
					bSetSchThread.update(bSetInProfile);
					reloadedBSetSchedulerList.add(bSetSch);
				}
				else
				{
					BackupSetJob bSetSchThread = createBSetJob(bSetInProfile);
					bSetSch = new SchedulerThread<BackupSetSchedule>(bSetSchThread, "[BSetScheduler]" + bSetInProfile.getName());

					// In websocket mode the threads are created but not started. They still go
					// into the list so runManualJob can pass requests to them, and
					// stopBSetScheduler skips them because their job never started.
					if (!websocketMode)
					{
						// start the scheduler
						bSetSch.start();
					}
					logInfo(BackupSetSchedule.describe(bSetInProfile) + " Start scheduler.", sMethod);

					reloadedBSetSchedulerList.add(bSetSch);
				}
			}
			catch (Throwable t)
			{
				logException(t, sMethod);
			}
		}

		// stop the schedulers which are not reloaded
		stopAllBSetSchedulers();

		this.bSetSchedulers.addAll(reloadedBSetSchedulerList);
		}

		// unmount the NetShare folders mounted above
		if (netShareManager != null)
		{
			List<MountedNetShare> sourcesToRemove = new ArrayList<MountedNetShare>(mountedNetShares);
			for (MountedNetShare dSource: sourcesToRemove)
			{
				try
				{
					netShareManager.unmount(dSource, "UserScheduler.reloadBSetSchedulers", true);
					mountedNetShares.remove(dSource);
				}
				catch (Throwable t)
				{
					writeError("Fail to Remove NetShare. Error: " + t.getMessage());
				}
			}
		}
	}

	private BackupSetJob createBSetJob(BackupSet set)
	{
		return new BackupSetJob(this.profileHost, set, this.backupSetEvent)
		{
			@Override
			public synchronized void runBackup(AbstractSchedule.StartStop control)
			{
				ScheduleJobController badge = getRedirector();

				if (badge != null)
				{
					ProjectInfo file = badge.getSchedulerFor(profileHost, set);

					// if profile is not the same, pass the run to that profile
					if (!file.getProfileHome().equals(this.projectInfo.getProfileHome()))
					{
						logMessage("Schedule job will run on profile \"" + file.getProfileHome().getAbsolutePath() + "\" instead", "runBackup", control.type);

						return;
					}
				}

				super.runBackup(control);
			}

			@Override
			protected void onLog(String str)
			{
				// event that have been converted into Strings
				UserScheduler.this.onLog(str);
			}

			@Override
			protected void onEvent(String eventType, String status,
					Object eventInfo, List<String> datesToCheckDeltaDB,
					JobContext ctx)
			{
				// The base handling runs first and the UserScheduler hook second, so subclasses
				// see the event after the job has processed it.
				super.onEvent(eventType, status, eventInfo, datesToCheckDeltaDB, ctx);

				// event that is not converted
				UserScheduler.this.onEvent(eventType, status, eventInfo, datesToCheckDeltaDB, ctx);

			}
		};
	}

	private boolean isBackupSetEnabled(BackupSet set)
	{
		return isBackupSetEnabledOn(set, SystemInfo.getLocalhostName());
	}

	private boolean isScheduleEnabled(BackupSet set)
	{
		String sMethod = "UserScheduler.isRunScheduledBackupEnabled";

		if (set == null)
		{
			return false;
		}

		String remoteComputerName = set.getScheduleSettings().getComputerName();

		// An empty schedule computer name means the schedule is off. Otherwise the set decides
		// whether this host runs it.
		if(remoteComputerName != null && !"".equals(remoteComputerName))
		{
			String thisComputerName = SystemInfo.getLocalhostName();

			if(!set.isScheduleRun(thisComputerName))
			{
				logInfo(BackupSetSchedule.describe (set) + " Ignore scheduled / server initiated backup on this computer, " + thisComputerName + "." +
					                 " Should run on computer named '" + remoteComputerName + "'.", sMethod);

				return false;
			}

			return true;

		}
		else
		{
			logInfo(BackupSetSchedule.describe (set) + " Schedule not enabled.", sMethod);

			return false;
		}
	}

	// check if CDP has been enabled for a backup set
	private boolean isCdpEnabled (BackupSet set)
	{
		String sMethod = "UserScheduler.isRunDatabaseCdpEnabled";

		// FILE sets never count as CDP. When up is non-null, h is non-null as well.
		if (set == null || "FILE".equals(set.getType()))
		{
			return false;
		}

		ProjectInfo h = set.getProjectInfo();

		UserProfile up     = h != null ? h.getUserProfile() : null;

		if(up == null)
		{
			return false;
		}

		if (!up.isCDPEnabled())
		{
			String hostInfo = up.getName() + " (" + h.getProfileHome().getAbsolutePath() + ")";

			logInfo (BackupSetSchedule.describe (set) + " CDP module is disabled for user: " + hostInfo, sMethod);

			return false;
		}

		String cdpRemoteComputerName = set.getCdpSettings().getComputerName();

		if(cdpRemoteComputerName != null && !"".equals(cdpRemoteComputerName))
		{
			String thisComputerName = SystemInfo.getLocalhostName();

			if(!set.isCdpRun(thisComputerName))
			{
				logInfo(BackupSetSchedule.describe (set) + " Ignore CDP backup on this computer, " + thisComputerName + ". Should run on computer named '" + cdpRemoteComputerName + "'.", sMethod);

				return false;
			}

			return true;
		}
		else
		{
			logInfo(BackupSetSchedule.describe (set) + " CDP not enabled.", sMethod);

			return false;
		}
	}

	/*****************************************************************************************
	 * Help functions to access bSetSchedulers
	 ******************************************************************************************/

	private SchedulerThread<BackupSetSchedule> removeBSetScheduler(String bsetID)
	{
		// Removes and returns only the first matching thread. An empty ID matches nothing.
		if (this.bSetSchedulers == null || "".equals(bsetID))
		{
			return null;
		}
		for (int i = 0; i < this.bSetSchedulers.size(); i++)
		{
			SchedulerThread<BackupSetSchedule> bSetSchThread = this.bSetSchedulers.get(i);

			if (bsetID.equals(bSetSchThread.getJob().getBackupSet().getID()))
			{
				this.bSetSchedulers.remove(i);
				return bSetSchThread;
			}
		}

		return null;
	}

	private void stopAllBSetSchedulers()
	{
		synchronized (this.bSetSchedulers)
		{
		// Each stop joins its thread, so this blocks until every scheduler has finished. The list
		// is cleared afterwards.
		for (int i = 0; i < this.bSetSchedulers.size(); i++)
		{
			SchedulerThread<BackupSetSchedule> bSetSchThread = this.bSetSchedulers.get(i);
			stopBSetScheduler(bSetSchThread);
		}

		this.bSetSchedulers.clear();
		}
	}

	private void stopBSetScheduler(SchedulerThread<BackupSetSchedule> bSetSchThread)
	{
		String sMethod = "UserScheduler.stopBSetScheduler";
		BackupSetSchedule bSetSchThreadInstance = bSetSchThread.getJob();
		// A job that never started has no thread to stop or join.
		if(websocketMode && bSetSchThreadInstance.isStarted() == false)
		{
			// in websocket mode a scheduler that was never started is not stopped
			return;
		}
		bSetSchThreadInstance.stop();
		try
		{
			bSetSchThread.join();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}

		logInfo (BackupSetSchedule.describe (bSetSchThreadInstance.getBackupSet()) + " Stop scheduler.", sMethod);
	}

	private void logInfo(String msg, String ind)
	{
		String sPrefix = "";

		// The thread name and hash prefix are added only when debugging is enabled.
		if (DebugLog.debugEnabled)
		{
			sPrefix = Thread.currentThread().getName() + "@"
					+ Thread.currentThread().hashCode() + " [" + ind + "] ";
		}

		writeInfo(sPrefix + msg);
	}

	private void logError(String msg, String ind)
	{
		String sPrefix = "";

		if (DebugLog.debugEnabled)
		{
			sPrefix = Thread.currentThread().getName() + "@"
					+ Thread.currentThread().hashCode() + " [" + ind + "] ";
		}

		writeError(sPrefix + msg);
	}

	private void logException(Throwable t, String ind)
	{
		logError(t.getMessage() + ", stacktrace: "
				+ DebugLog.getStackTraceString(t, true), ind);
	}

	/**
	 * Synchronized so that lines from the run loop and other threads are handed to the logger one
	 * at a time. Output falls back to standard output when there is no logger.
	 */
	private synchronized void writeInfo(String msg)
	{
		if (this.logger != null)
		{
			this.logger.log(TimeUtil.getLogTime() + "[info] " + msg);
		}
		else
		{
			System.out.println(TimeUtil.getLogTime() + "[info] " + msg);
		}
	}

	private synchronized void writeError(String msg)
	{
		if (this.logger != null)
		{
			this.logger.log(TimeUtil.getLogTime() + "[error] " + msg);
		}
		else
		{
			System.out.println(TimeUtil.getLogTime() + "[error] " + msg);
		}
	}

	// for backup page event notify
	protected void onLog(String msg)
	{
	}

	protected void onEvent(String eventType, String status, Object eventInfo, List<String> datesToCheckDeltaDB, JobContext ctx)
	{
	}

	// ===============================================================================
	// Methods required by {@link JobSubmitter} interface
	// ===============================================================================

    /**
     * Submit for launching manual job. First check if <CODE>UserScheduler</CODE> service is stopped. If not, notify to refresh profile to get
     * possibly new available backup set. Next, iterate all runnable <CODE>BackupSetSchedule</CODE> and check if it is runnable by this job or
     * not. If yes, launch it.
     * 
     * @param request    The manual job request.
     * 
     * @return <CODE>true</CODE> if the job is launched, <CODE>false</CODE> if the request is not a manual job for this profile.
     * 
     * @throws Exception Thrown if service is stopped or the job is not launched.
     * 
     */
    @Override
    public boolean runManualJob(JobRequest request) throws Exception
    {
        // check if scheduler is running
        if (stopped)
        {
            throw new Exception("UserScheduler service is stopped");
        }

        if (request instanceof ManualJobRequest)
        {
            // verify if the request is to be run on this profile
            if (!((ManualJobRequest) request).isForProfile(getUserProfile()))
            {
                return false;
            }
        }
        else
        {
            // unsupported job
            return false;
        }

        // This cast cannot fail, because every other request type returned false above.
        if (((ManualJobRequest) request).isRefreshProfile())
        {
            synchronized (this.sleeper)
            {
                forceRefresh = true;
                this.sleeper.notifyAll();
            }

            // wait until the profile refresh has been completed
            Sleeper timeSchedule = new Sleeper();
            // Polls every 100 ms, at most 300 times: 300 × 100 ms = 30 s. Because the run loop
            // pauses 10 s between passes, a refresh can take up to about 10 s plus the reload
            // time. If the wait runs out, the job is still dispatched with the profile as it
            // stands.
            int i = 0;
            // wait up to 30 seconds to refresh the profile 
            // each iteration should take 100 ms
            while(i < 300)
            {
                if (stopped)
                {
                    // the scheduler is no longer running
                    throw new Exception("UserScheduler service is stopped");
                }
                else if(forceRefresh)
                {
                    timeSchedule.sleep(100);
                    i++;
                }
                else
                {
                    break;
                }
            }
        }

        synchronized (this.bSetSchedulers)
        {
        for (SchedulerThread<BackupSetSchedule> bSetSchThread : this.bSetSchedulers)
        {
            // loop through all on-going backup sets, check if this job is supposed to be launched
            BackupSetSchedule bSetSch = bSetSchThread.getJob();

            if (DEBUG)
            {
                writeInfo("[runManualJob] bSetSchThread = [" + bSetSchThread.getClass().getName() + "] " + bSetSchThread.getName() + ", tid = " + bSetSchThread.threadId() + ", bsetSch = [" + bSetSch.getClass().getName() + "]" + bSetSch.getBackupSet().getID());
            }

            // The first scheduler whose job accepts the request wins. The rest are not asked.
            if (bSetSch instanceof BackupSetJob && ((BackupSetJob) bSetSch).runManualJob(request))
            {
                // launch the manual job
                return true;
            }
        }
        }

        // no running scheduler took the job, run it with a one-off scheduler of the backup set
        String bSetID = null;

        if(request instanceof CustomJobRequest)
        {
            bSetID = ((CustomJobRequest)request).getBackupSetID();
        }
        else if(request instanceof BackupJobRequest)
        {
            AbstractJob job = ((BackupJobRequest)request).getJob();
            if(job != null)
            {
                bSetID = job.getBSetID();
            }
        }

        BackupSet bSet = null;

        if(bSetID != null)
        {
            bSet = this.profileHost.getUserProfile().getBackupSet(bSetID);
        }

        if(bSet != null)
        {
            // The one-off job is neither started as a thread nor kept in bSetSchedulers.
            BackupSetJob bSetJob = createBSetJob(bSet);

            logInfo (BackupSetSchedule.describe (bSet) + " Start one-off scheduler.", "runManualJob");

            if(bSetJob.runManualJob(request))
            {
                return true;
            }
        }

        // Reached when no scheduler and no one-off job accepted the request.
        throw new Exception("BSetScheduler thread is not running");
    }

	private void reloadRoutineJob()
	{
		// Routine jobs exist only in client mode.
		if (!this.profileHost.isClientMode())
		{
			return;
		}

		String sMethod = "UserScheduler.reloadRoutineJob";

		UserProfile up = this.profileHost.getUserProfile();

		if (this.routineJob == null)
		{
			try
			{
				// start the user's routine job
				RoutineJob r = new RoutineJob(this.profileHost, up, this.profileHost.getRoutineJobSettings(),
						this.profileHost.getRestoreDrillContext(this.restoreDrill), this.profileHost.getActivitySettings(),
						ProjectInfo.getAppContext().isLicenseCheckEnabled() ? this.profileHost.getLicenseManager() : null, this.routineEvents);

				this.routineJob = new SchedulerThread<RoutineJob>(r, "[Thread][RoutineJob]");

				this.routineJob.start();

				logInfo("Start routine job.", sMethod);
			}
			catch (LicenseException e)
			{
				logError(e.getMessage(), "reloadRoutineJob");
			}
		}
		else
		{
			// Later reloads reuse the running thread and only push in the new settings.
			RoutineJob r = this.routineJob.getJob();

			updateEventLogSettings(up);
			r.updateProfile(up);
		}
	}

	private void stopRoutineJob()
	{
		String sMethod = "UserScheduler.stopRoutineJob";

		try
		{
			// if routine job is never enabled, do nothing
			if (this.routineJob == null)
			{
				return;
			}
			// stop the routine job
			this.routineJob.getJob().stopJob();

			try
			{
				this.routineJob.join();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			logInfo("Stop routine job.", sMethod);
		}
	}

	private void updateEventLogSettings(UserProfile up)
	{
		EventLogInfo minfo = new EventLogInfo(up.getWindowsEventLogSettings().isEnabled(),
				this.profileHost.getApplicationName(), this.profileHost.getEventSource());

		this.profileHost.getEventLogger().setSettings(minfo);
	}

	public UserProfile getUserProfile()
	{
		return this.profileHost.getUserProfile();
	}

	// monitor general event
	private class GeneralEventListener implements IGeneralEventListener
	{
		@Override
		public void onEvent(GeneralEvent<IGeneralEventListener> event)
		{
		}
	}

	private class BackupSetEventListener implements IBackupSetEventListener
	{
		@Override
		public void onEvent(BackupSetEvent event, String msg)
		{
			// Backup set messages are forwarded to the onLog hook, which does nothing unless a
			// subclass overrides it.
			onLog(msg);
		}
	}

	private class BackupEventListener implements RoutineEventListener
	{
		@Override
		public void onEvent(RoutineEventSource source)
		{
		}
	}

	protected boolean isBackupSetEnabledOn(BackupSet backupSet, String computerName)
	{
		String owner = (backupSet != null ? backupSet.getOwner() : null);

		// A set with no owner is treated as disabled on every computer.
		if (owner == null || "".equals(owner))
		{
			return false;
		}

		return BackupSet.isEnable(owner, computerName);
	}

	public ProjectInfo getProfileHost()
	{
		return this.profileHost;
	}

	protected ScheduleJobController getRedirector()
	{
		// Returning null keeps every backup run on this profile; subclasses return a controller to
		// redirect runs.
		return null;
	}
}
