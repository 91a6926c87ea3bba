package com.ixdaria.obcs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A backup set as the scheduler sees it: its id, name, type, the Windows account it may run
 * under and its schedules, from which the due periods are worked out.
 */
public class BackupSet2
{
    protected final AppEnvironment env;
    private final String id;
    private final String name;
    private final String type;
    private final List schedules = new ArrayList();
    private boolean initiateBackup = false;
    private String user = "";
    private String password = "";
    private String domain = "";
    private String lotusLibraryPath = "";

    public BackupSet2(AppEnvironment env, String id, String name, String type)
    {
        this.env = env;
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getBackupName() { return name; }

    public String getType() { return type; }

    public String getUser() { return user; }

    public void setUser(String user) { this.user = user; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }

    public String getDomain() { return domain; }

    public void setDomain(String domain) { this.domain = domain; }

    public void setLotusLibraryPath(String path) { this.lotusLibraryPath = path; }

    /**
     * The folder of the Lotus libraries: the folder of the set's notes.ini.
     */
    public String getLotusLibraryPath() throws IOException
    {
        if (lotusLibraryPath == null || "".equals(lotusLibraryPath))
            throw new IOException("Lotus notes.ini of backup set '" + name + "' is not set");
        File f = new File(lotusLibraryPath);
        return f.isDirectory() ? f.getCanonicalPath() : f.getAbsoluteFile().getParentFile().getCanonicalPath();
    }

    public synchronized boolean isInitiateBackup() { return initiateBackup; }

    public synchronized void setInitiateBackup(boolean b) { this.initiateBackup = b; }

    /**
     * The folder where a running backup job of this set keeps its running and stop files.
     */
    public String getIpcKey()
    {
        return new File(env.getWorkDir(), "ipc" + File.separator + "BackupSet" + File.separator + id).getPath();
    }

    public synchronized void addSchedule(Schedule s)
    {
        schedules.add(s);
    }

    public synchronized List getSchedules()
    {
        return new ArrayList(schedules);
    }

    /**
     * On start-up: a schedule whose window is open now runs at once; else one due this minute.
     */
    public synchronized ScheduledPeriod getInitialPeriod()
    {
        for (Iterator it = schedules.iterator(); it.hasNext();)
        {
            Schedule s = (Schedule) it.next();
            if (!s.isEnabled())
                continue;
            ScheduledPeriod p = s.getNextRun();
            if (p != null)
                return p;
        }
        return getNextPeriod();
    }

    /**
     * The period of a schedule due this minute, or null. A schedule that repeats every interval
     * moves on to its next mark once its minute has passed.
     */
    public synchronized ScheduledPeriod getNextPeriod()
    {
        List due = new ArrayList();
        for (Iterator it = schedules.iterator(); it.hasNext();)
        {
            Schedule s = (Schedule) it.next();
            if (!s.isEnabled())
                continue;
            ScheduledPeriod p = s.getCurrentRun();
            if (p == null && s.getInterval() != -1)
            {
                if (s instanceof DailySchedule)
                    ((DailySchedule) s).initSchedule();
                else if (s instanceof WeeklySchedule)
                    ((WeeklySchedule) s).adjustTimeForToday();
                p = s.getCurrentRun();
            }
            if (p != null)
                due.add(p);
        }
        ScheduledPeriod result = null;
        for (Iterator it = due.iterator(); it.hasNext();)
        {
            ScheduledPeriod p = (ScheduledPeriod) it.next();
            // a database backup due at the same time wins
            if (result == null || ("DATABASE".equals(p.type) && !"DATABASE".equals(result.type)))
                result = p;
        }
        return result;
    }

    /**
     * The next run of every enabled schedule.
     */
    public synchronized List getScheduledPeriods()
    {
        List result = new ArrayList();
        for (Iterator it = schedules.iterator(); it.hasNext();)
        {
            Schedule s = (Schedule) it.next();
            if (s.isEnabled())
                result.add(s.getFirstRun());
        }
        return result;
    }

    /**
     * Sets sort by name.
     */
    public String getSortKey()
    {
        return name;
    }

    public String toString()
    {
        return name + " (" + id + ")";
    }
}
