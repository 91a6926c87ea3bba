/*
 * Runs one scheduler process that, guarded by a lock in the home directory, keeps one
 * UserScheduler thread per user home read via home.txt. runScheduler checks the lock, starts
 * RunningUpdater and StopDetector, then polls each minute; a changed modification time or ten
 * elapsed minutes makes startSchedulers reload the homes, reuse threads whose home is unchanged
 * and stop the rest. requestStop, called by StopDetector, sets the flag and opens the shared Gate.
 * Setting finished lets RunningUpdater leave its loop and release the lock before the logger
 * closes.
 */
import com.ixdaria.afc.util.Gate;
import com.ixdaria.afc.util.HostResolver;
import com.ixdaria.obcs.AppEnvironment;
import com.ixdaria.obcs.AsyncFileLogger;
import com.ixdaria.obcs.GlobalConfig;
import com.ixdaria.obcs.HomeFileReader;
import com.ixdaria.obcs.LogSettings;
import com.ixdaria.obcs.NamedThread;
import com.ixdaria.obcs.SchedulerIpc;
import com.ixdaria.obcs.ServerConfigFile;
import com.ixdaria.obcs.UserScheduler;
import com.ixdaria.obcs.Utility;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * obcs manages several UserSchedulers. It will start UserSchedulers
 * according to ${OBC_HOME}/home.txt and re-read that file when it
 * has been modified.
 */
public class obcs {

	/*
	 * keep resolved host names cached for an hour
	 */
	static
	{
		// Both properties are in seconds, so resolved host names stay cached for an hour; the
		// static block sets them before this class does any lookup.
		Security.setProperty("sun.net.inetaddr.ttl", "3600");
		Security.setProperty("networkaddress.cache.ttl", "3600");
	}

    /**
     * Both helpers hold this instance and use its package-private getters for the lock, gate and
     * finished flag; they start only in runScheduler after the lock check.
     */
    private Thread stopDetector = new StopDetector(this, "[StopDetector]");
    private Thread updater = new RunningUpdater(this, "[RunningUpdater]");

	// /////////////////////////////////////////////////////////////////////////
	// static fields
	private static final String LOG_SUBDIR = "log" + File.separator + "Scheduler";

	// /////////////////////////////////////////////////////////////////////////
	// non-static fields
	private File home = null;
    private File settingHome = null;
	private File homeFile = null;
	private File debugFile = null;
	private SchedulerIpc schedulerLock = null;
	private AsyncFileLogger logger = null;

	private boolean stopRequested = false;
	private boolean finished = false;
	private Gate sleeper = new Gate();
	private ArrayList userSchedulers = new ArrayList();

	// /////////////////////////////////////////////////////////////////////////
	// constructors

	public obcs(String aHome, String aSettingHome)
	{
		home = new File(aHome);
		homeFile = new File(home, "home.txt");

        if(aSettingHome != null)
            settingHome = new File(aSettingHome);

		// Only the presence of a file named debug at construction turns on global debug logging
		// here.
		debugFile = new File(home, "debug");
		if (debugFile.exists()) {
			LogSettings.debug = true;
		}

		schedulerLock = new SchedulerIpc(home);

		File logDir = new File(home, "log");
		if (!logDir.exists()) {
			logDir.mkdirs();
			try
			{
				setPermissionsRecursive(logDir.getAbsolutePath());
			}
			catch (Exception ignore)
			{
			}
		}
		// The logger is built here but runs only once runScheduler starts its thread, so nothing
		// may be logged before that.
		logger = new AsyncFileLogger(new File(home, LOG_SUBDIR + File.separator + "info.log"), (256 << 10), 10,
				5000L);

	}

	// /////////////////////////////////////////////////////////////////////////
	// methods

	public static void main(String[] args)
	{
		// A missing args[0] or any failure in setup or runScheduler lands in the catch below,
		// which prints the trace and exits with -1.
		try
		{
			// start with args[0] as the $OBC_HOME
			String home = args[0];

            //check whether setting home is set.
            String stringSettingHome = null;

            // Takes the first -SettingHome=path with a non-empty value: -SettingHome=/opt/s gives
            // /opt/s, while -SettingHome= or a bare -SettingHome is skipped and the scan
            // continues.
            if(args.length >= 2) {
                for(int x=1; x< args.length; x++)
                {
                    if(args[x].startsWith("-SettingHome")) {
                        int equalPos = args[x].indexOf("=");

                        if(equalPos !=  -1 && equalPos  + 1 != args[x].length())
                        {
                            stringSettingHome = args[x].substring(equalPos + 1).trim();
                            break;
                        }
                    }
                }
            }

			new obcs(home, stringSettingHome).runScheduler();

			System.exit(0);
		}
		catch (Throwable e)
		{
			System.err.println("JAVA [OBC_HOME] Scheduler cannot run");
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public void runScheduler() throws IOException, InterruptedException,
			ParserConfigurationException, SAXException
	{
		// do not use logger earlier than next line.

		new Thread(logger, "[Logger-obcs]").start();

		try
		{
			// check if there is any other scheduler running
			if (schedulerLock.isRunning())
			{
				String msg = "Another scheduler is running! Will retry in 65 seconds.";
				System.out.println(msg);
				logInfo(msg);
				sleeper.await(65L * 1000L);

				// check again, because another scheduler instance may have
				// got the lock within that interval.
				if (schedulerLock.isRunning())
				{
					String msg1 = "This scheduler will not start. Reason: Another scheduler is running.";
					System.out.println(msg1);
					logInfo(msg1);
					return;
				}
			}

			updater.start();

			stopDetector.start();

			try
			{

				logInfo("Scheduler Version='6.5.2.0'");

				String name = System.getProperty("os.name"), version = System
						.getProperty("os.version");
				logInfo("OS Name='" + name + "'" + " Version='" + version + "'");

				logInfo("Java Vendor='" + Utility.javaVendor + "'" + " Version='"
						+ Utility.javaVersion + "'");

				// The loop wakes every 60000 ms; updateInterval forces a reload every 600000 ms
				// even when home.txt is untouched.
				long monitorInterval = 60000L;
				long updateInterval = 10 * 60000L;
				long oldHomeLastModified = homeFile.lastModified();
				startSchedulers();
				long time = System.currentTimeMillis();
				while (!stopRequested)
				{
					long currentHomeLastModified = homeFile.lastModified();
					try
					{
						// Any change of the modification time, earlier or later, triggers a
						// reload; this branch does not reset time, so the ten-minute forced reload
						// still comes on schedule.
						if (oldHomeLastModified != currentHomeLastModified)
						{
							startSchedulers();
							oldHomeLastModified = currentHomeLastModified;
						}
						else if (System.currentTimeMillis() - time >= updateInterval)
						{
							startSchedulers();
							time = System.currentTimeMillis();
						}
					}
					catch (Throwable t)
					{
						logError(t.getMessage());
					}
					sleeper.await(monitorInterval);
				}
				stopSchedulers();
			}
			finally
			{
				// Setting finished first lets RunningUpdater end its loop and release the stop and
				// running locks; the joins then wait for both helpers.
				finished = true;
				updater.join();
				stopDetector.join();
			}
		}
		finally
		{
			// The outer finally closes the logger on every path, including the early return when
			// another scheduler holds the lock.
			logger.close();
		}
	}

	/**
	 * start and remove new home's
	 */
	public void startSchedulers() throws IOException, ParserConfigurationException, SAXException
	{
		// current collects the threads kept this pass: a home already running is pulled out of
		// userSchedulers and reused, a new one gets a fresh thread, and whatever is left in
		// userSchedulers belongs to unlisted homes and is stopped. Example: running A and B, file
		// lists B and C, so B is reused, C started, A stopped, leaving [B, C].
		ArrayList current = new ArrayList();

		HashMap hmUserHomes = loadUserHomes();

		// Returning before stopSchedulers means an empty user list leaves the existing schedulers
		// running.
		if (hmUserHomes.isEmpty())
		{
			logInfo("No user defined!");
			return;
		}

		for (Iterator it = hmUserHomes.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();

			String key = (String) entry.getKey();
			String value = (String) entry.getValue();

			NamedThread t = removeSchedulerByHome(value);

			if (t == null)
			{
				try
				{
					AppEnvironment appEnv = new AppEnvironment(home.getAbsolutePath(), value);
					UserScheduler o = new UserScheduler(appEnv);
					t = new NamedThread(o, "[UserScheduler]");
					t.start();
					logInfo("Start scheduler. User: '" + key + "'" + " Home: '" + value + "'");
				}
				catch (Exception e)
				{
					logError(e.getMessage());
					// log it and continue with the other user homes
					continue;
				}

			}

			current.add(t);

		}

		// if there are any UserSchedulers previously started for other
		// home's, stop them now
		stopSchedulers();
		userSchedulers.addAll(current);
	}

	void requestStop()
	{
		stopRequested = true;
		sleeper.open();
	}

	/**
	 * stop all of the schedulers running
	 */
	private void stopSchedulers()
	{
		// Each scheduler is shut down and joined in turn, so this blocks until all have ended; the
		// logged key is rebuilt as in loadUserHomes.
		for (int i = 0; i < userSchedulers.size(); i++)
		{
			NamedThread t = (NamedThread) userSchedulers.get(i);
			UserScheduler o = (UserScheduler) t.getTarget();
			o.shutdown();
			try
			{
				t.join();
			}
			catch (Throwable thr)
			{}

			ServerConfigFile serverConfigFile = o.getAppEnvironment().getServerConfig();
			String serverConfigFileName = serverConfigFile.getId();
			String serverConfigFileHost = serverConfigFile.getHost();
			String hostName = HostResolver.resolveHost(serverConfigFileHost);
			String userHostName = serverConfigFileName.toLowerCase() + "@" + hostName;

			logInfo("Stop scheduler. User: '" + userHostName + "'" + " Home: '" + o.getHomePath() + "'");
		}
		userSchedulers.clear();
	}

	/**
	 * @param aHome
	 *            user application home.
	 * @return the NamedThread which has the same user application home.
	 */
	private NamedThread removeSchedulerByHome(String aHome)
	{

		// Null or empty homes never match, so startSchedulers treats them as new.
		if (aHome == null || "".equals(aHome))
			return null;

		for (int i = 0; i < userSchedulers.size(); i++)
		{
			NamedThread t = (NamedThread) userSchedulers.get(i);
			UserScheduler o = (UserScheduler) t.getTarget();
			// Exact string match against the absolute path loadUserHomes stores; removing at i is
			// harmless because the method returns at once.
			if (aHome.equals(o.getHomePath()))
			{
				userSchedulers.remove(i);
				return t;
			}
		}

		return null;
	}

	/**
	 * Load all users and their corresponding home directory info from the scheduler home
	 * 
	 * @return HashMap which has the user user@host as hash key and its home directory as the value.
	 */
	private HashMap loadUserHomes() throws IOException, ParserConfigurationException, SAXException
	{
		String logPrefix;
		HashMap hmUserHomes = new HashMap();
		// Without home.txt the map is empty, which startSchedulers logs as no user defined.
		if (!homeFile.exists())
			return hmUserHomes;

		ArrayList appEnvironmentList = HomeFileReader.readAppEnvironments(home, settingHome);

		// start from the bottom so that the later entry wins if a user is duplicated between home.txt lines
		for (int i = appEnvironmentList.size() - 1; i >= 0; i--)
		{
			// In this backward walk a repeated key belongs to an earlier home.txt line, so that
			// earlier line is the one logged and skipped.
			AppEnvironment appEnv = (AppEnvironment) appEnvironmentList.get(i);

			String userHome = appEnv.getUserHome().getAbsolutePath();
			ServerConfigFile serverConfigFile = appEnv.getServerConfig();

			String userHostName = null;

			try
			{
				String serverConfigFileName = serverConfigFile.getId();
				String serverConfigFileHost = serverConfigFile.getHost();
				String hostName = HostResolver.resolveHost(serverConfigFileHost);

				// Key is the lower-cased id, @ and the resolved host, e.g. id User1 on a host
				// resolving to h1 gives user1@h1.
				userHostName = serverConfigFileName.toLowerCase() + "@" + hostName;

				if (hmUserHomes.isEmpty())
					hmUserHomes.put(userHostName, userHome);
				else
				{
					if (hmUserHomes.containsKey(userHostName))
					{
						logPrefix = "Cannot start scheduler. User:'" + userHostName + "', Home:'"
								+ userHome + "'";

						logError(logPrefix 
								+ "Reason: Another schedule contain the same user");
					}
					else
						hmUserHomes.put(userHostName, userHome);
				}
			}
			catch (Exception ex)
			{
				logPrefix = "Cannot start scheduler. User:'" + userHostName + "', Home:'" + userHome
						+ "'";

				logError(logPrefix + "Reason:" + ex.getMessage());
			}
		}
		return hmUserHomes;
	}

	public void setPermissionsRecursive(String dir) throws IOException, InterruptedException
	{
		// On Linux or Unix runs chmod -R 777 on the directory, discards its output and waits for
		// it; other systems do nothing.
		if (GlobalConfig.isLinux || GlobalConfig.isUnix)
		{
			String cmd[] =
			{
				"/bin/chmod", "-R", "777", dir
			};
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			process.waitFor();
		}
	}

	private void logInfo(String msg)
	{
		logger.log(UserScheduler.getLogPrefix() + "[info] " + msg);
	}

	private void logError(String msg)
	{
		logger.log(UserScheduler.getLogPrefix() + "[error] " + msg);
	}

	Gate getSleeper()
	{
		return sleeper;
	}

	SchedulerIpc getLock()
	{
		return schedulerLock;
	}

	boolean isFinished()
	{
		return finished;
	}

}
