/*
 * The constructor needs the setting home's configuration and loads the local profile, failing with
 * ScheduleInitException otherwise. run then starts the log writer thread, builds the schedulers
 * from the profile, and wakes every minute or on stop to reload the profile when it has changed.
 * Each backup set run on this computer gets one scheduler in the map, running on its own thread.
 * refresh and stopAll share the object's lock over that map, while stop only sets a flag and opens
 * the gate the loop waits on.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ixdaria.afc.util.Gate;

/**
 * Schedules the backup sets of one setting home: loads the user's profile, runs one backup set
 * scheduler thread per backup set, and follows changes of the profile once a minute.
 */
public class UserScheduler implements Runnable
{
    private static final long CHECK_INTERVAL = 60 * 1000L;

    private final SettingHomeInfo env;
    private final String loginName;
    private final LogWriter logger;
    private final LocalProfile profile;
    private final Gate sleeper = new Gate();
    /** backup set id -> scheduler */
    private final Map schedulers = new HashMap();

    /**
     * Volatile so that a stop or isReady from another thread sees the run thread's writes.
     */
    private volatile boolean stopped = false;
    private volatile boolean ready = false;

    public UserScheduler(SettingHomeInfo env)
        throws ScheduleInitException, ScheduleRetryException, ScheduleStartException
    {
        this.env = env;
        UserConfig conf = env.getConfiguration();
        if (conf == null)
            throw new ScheduleInitException("Cannot load configuration file \""
                + new File(env.getWorkDir(), AppEnvironment.CONFIG_SYS_PATH).getAbsolutePath() + "\".");
        this.loginName = conf.getUser();
        this.logger = new LogWriter(new File(env.getWorkDir(), "log" + File.separator + "Scheduler"
            + File.separator + "info.log"), 256 * 1024L, 10, 5 * 1000L);
        this.profile = new LocalProfile(env, logger);
        try
        {
            profile.loadFromLocal();
        }
        catch (Exception e)
        {
            // Any load failure becomes a ScheduleInitException with the same message.
            throw new ScheduleInitException(e.getMessage());
        }
    }

    /**
     * Example: "[2026/12/17 01:02:03]".
     */
    public static String getLogTimestamp()
    {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; HH is the
        // 24-hour clock.
        return "[" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "]";
    }

    public String getLoginName()
    {
        return loginName;
    }

    public String getSettingHomePath()
    {
        return env.getSettingHome().getAbsolutePath();
    }

    public AppEnvironment getAppEnvironment()
    {
        return env;
    }

    /**
     * True once the backup set schedulers have been started.
     */
    public boolean isReady()
    {
        return ready;
    }

    public void stop()
    {
        // The flag is set before the gate opens, so the loop sees it as soon as its wait returns.
        stopped = true;
        sleeper.open();
    }

    public void run()
    {
        // Started before the first log line, and closed in the finally below however run ends.
        new Thread(logger, "[Logger-" + loginName + "]").start();
        try
        {
            logger.info("Start scheduler. User: '" + loginName + "'");
            refresh();
            // Set only after the first refresh, so ready means the first round of schedulers
            // exists.
            ready = true;
            while (!stopped)
            {
                sleeper.await(CHECK_INTERVAL);
                // Checked again after the wait, so a stop during the wait skips the reload.
                if (stopped)
                    break;
                if (profile.isProfileChanged())
                {
                    try
                    {
                        profile.loadFromLocal();
                        refresh();
                    }
                    catch (Exception e)
                    {
                        // A failed reload is logged and the loop goes on with the schedulers it
                        // already has.
                        logger.error("Reload profile failed. Reason='" + e.getMessage() + "'");
                    }
                }
            }
            stopAll();
            logger.info("Stop scheduler. User: '" + loginName + "'");
        }
        finally
        {
            logger.close();
        }
    }

    /**
     * Starts a scheduler for each new backup set, hands changed sets to their scheduler and stops
     * the schedulers of removed sets and of sets not scheduled on this computer.
     */
    private synchronized void refresh()
    {
        List sets = env.getProfile().getBackupSets();
        Map old = new HashMap(schedulers);
        // The map is rebuilt from scratch, and whatever stays in old afterwards is stopped.
        // Example: with schedulers for A and B and a profile now holding B and C, B gets its new
        // set, C is started and A is stopped.
        schedulers.clear();
        for (Iterator it = sets.iterator(); it.hasNext();)
        {
            BackupSet2 bs = (BackupSet2) it.next();
            // scheduled backup switched off for this computer (RUN-SCHEDULE-<id>=N in config.sys)
            if (!env.getServerConfigFile().isRunSchedule(bs.getId()))
                continue;
            // Removing from old keeps a still-listed set's scheduler from being stopped below; a
            // set skipped above stays in old and is stopped.
            AbstractBSetScheduler s = (AbstractBSetScheduler) old.remove(bs.getId());
            if (s != null)
            {
                s.setBackupSet(bs);
            }
            else
            {
                s = createScheduler(bs);
                new Thread(s, "[BackupSetScheduler][" + bs.getName() + "]").start();
                logger.info(AbstractBSetScheduler.describeBackupSet(bs) + " Scheduler started.");
                s.refreshNextBackupTime();
            }
            schedulers.put(bs.getId(), s);
        }
        for (Iterator it = old.values().iterator(); it.hasNext();)
            stopScheduler((AbstractBSetScheduler) it.next());
    }

    /**
     * Two-stage (spool, then upload) schedulers for the database types; a plain one else.
     */
    protected AbstractBSetScheduler createScheduler(BackupSet2 bs)
    {
        String type = bs.getType();
        if ("Lotus Domino".equals(type))
            return new LotusDominoScheduler(env, bs, logger);
        if ("Lotus Notes".equals(type))
            return new LotusNotesScheduler(env, bs, logger);
        if ("MySQL".equals(type))
            return new MySQLDataCommand(env, bs, logger);
        if ("Oracle Database Server".equals(type))
            return new OracleDBDataCommand(env, bs, logger);
        if ("System State".equals(type))
            return new SystemStateDataCommand(env, bs, logger);
        // Any other type, FILE included, gets the plain scheduler; the type strings must match
        // exactly.
        return new BasicBSetScheduler(env, bs, logger);
    }

    private synchronized void stopAll()
    {
        for (Iterator it = schedulers.values().iterator(); it.hasNext();)
            stopScheduler((AbstractBSetScheduler) it.next());
        // Emptied so no stopped scheduler stays in the map.
        schedulers.clear();
    }

    private void stopScheduler(AbstractBSetScheduler s)
    {
        // shutdown comes before stop, then the stop is logged with the set's description.
        s.shutdown();
        s.stop();
        logger.info(AbstractBSetScheduler.describeBackupSet(s.getBackupSet()) + " Scheduler stopped.");
    }
}
