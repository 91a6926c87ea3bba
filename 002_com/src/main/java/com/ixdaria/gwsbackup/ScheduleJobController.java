package com.ixdaria.gwsbackup;

import com.ixdaria.afc.ErrorUtil;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.SchedulerLookup;
import com.ixdaria.core.ProjectInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up the scheduler of a user for running backup jobs.
 *
 * <p>Lookups with a backup set are guarded by per-key locks and cached in
 * {@link ScheduleCacheEntry} entries.</p>
 *
 * @see UserScheduler
 * @see SchedulerThread
 * @see ScheduleCacheEntry
 */
public class ScheduleJobController implements SchedulerLookup {
    private final List<SchedulerThread<UserScheduler>> schedulers = new ArrayList<SchedulerThread<UserScheduler>>();
    private final ConcurrentHashMap<String, Object> lockMap = new ConcurrentHashMap<String, Object>();
    private final ConcurrentHashMap<String, ScheduleCacheEntry> cachedSchedulers = new ConcurrentHashMap<String, ScheduleCacheEntry>();
    private FileLogger logger = null;

    /**
     * volatile lets the polling loop in waitUntilReady see the write from setSchedulers without
     * taking a lock.
     */
    private volatile boolean ready = false;
    private final Sleeper waiter = new Sleeper();

    /**
     * Polls once per second with no timeout. Callers block until setSchedulers has been called at
     * least once.
     */
    private void waitUntilReady() {
        while (ready == false) {
            waiter.sleep(1000L);
        }
    }

    /**
     * Returns a copy of all schedulers, waiting until they have been set.
     *
     * @return a new list containing all schedulers
     */
    public List<SchedulerThread<UserScheduler>> getSchedulers() {
        waitUntilReady();
        synchronized (schedulers) {
            // The copy is made under the lock, so callers can iterate it without holding the lock
            // and do not see later replacements.
            return new ArrayList<SchedulerThread<UserScheduler>>(schedulers);
        }
    }

    /**
     * Sets the schedulers for this controller and marks it as ready for use.
     *
     * <p>This method replaces all existing schedulers with the provided list.
     * The ready flag is set to true to unblock any waiting callers.</p>
     *
     * @param list the list of schedulers to register
     */
    public void setSchedulers(List<SchedulerThread<UserScheduler>> list) {
        synchronized (schedulers) {
            schedulers.clear();
            schedulers.addAll(list);

            //  Clear old cache when schedulers change
            cachedSchedulers.clear();
            // ready is set only after the list and the cache have been replaced, so released
            // waiters see the new schedulers.
            ready = true; // Mark as ready - this will unblock any waiting calls
        }
    }

    /**
     * Retrieves the scheduler for the given profile and backup set.
     *
     * <p>Delegates to {@link #getScheduler(String, String, boolean)} without using
     * the user ID as key.</p>
     *
     * @param uprf the user profile
     * @param bs the backup set to find the scheduler for
     * @return the matching scheduler, or null if not found
     */
    public ProjectInfo getSchedulerFor(ProjectInfo uprf, BackupSet bs) {
        // Always uses the derived scheduler key, never the user ID.
        boolean bIsUserIDAsKey = false;
        return getScheduler(getSchedulerKey(uprf, bIsUserIDAsKey), bs.getID(), bIsUserIDAsKey);
    }

    /**
     * Retrieves a scheduler by key, optionally filtered by backup set ID.
     *
     * <p>With a backup set ID, a per-key lock is used and the result is cached.</p>
     *
     * @param key the user key
     * @param sBackupSetID the backup set ID, or null to match any
     * @param bIsUserIDAsKey whether the key is the user ID
     * @return the matching scheduler, or null if not found
     */
    @Override
    public ProjectInfo getScheduler(String key, String sBackupSetID, boolean bIsUserIDAsKey) {
        // If no backup set to filter, no need to lock and cache
        if (sBackupSetID == null) {
            // With no backup set ID, the per-key lock and the cache are both bypassed and every
            // call searches again.
            return findScheduler(key, sBackupSetID, bIsUserIDAsKey);
        }

        // Create a unique lock and cache key for this specific combination
        String cacheKey = buildKey(key, sBackupSetID);

        // Get or create a lock object for this specific cache key
        Object lock = getLock(cacheKey);

        // One lock per user-and-set pair, so concurrent lookups for the same pair search once and
        // then share the cached result.
        synchronized (lock) {
            // Check cache first
            ProjectInfo cached = getCachedScheduler(cacheKey);
            if (cached != null) {
                return cached;
            }

            // Not in cache - find it
            ProjectInfo result = findScheduler(key, sBackupSetID, bIsUserIDAsKey);

            // Cache the result if found
            if (result != null) {
                // Null results are not cached, so a miss is searched again on every call.
                cacheScheduler(cacheKey, result);
            }

            return result;
        }
    }

    /**
     * Returns the user key of a profile.
     *
     * <p>If {@code bIsUserIDAsKey} is {@code true}, returns the user ID, otherwise
     * the key derived by {@link UserScheduler#getSchedulerKey(ProjectInfo)}.</p>
     *
     * @param uprf the user profile
     * @param bIsUserIDAsKey whether to use the user ID
     * @return the scheduler key for the given profile and flag
     */
    @Override
    public String getSchedulerKey(ProjectInfo uprf, boolean bIsUserIDAsKey) {
        if (bIsUserIDAsKey) {
            return uprf.getUserProfile().getID();
        }
        else {
            return UserScheduler.getSchedulerKey(uprf).getUserId();
        }
    }

    /**
     * Retrieves or creates a lock object for the given key.
     *
     * @param key the cache key to get a lock for
     * @return a lock object specific to the given key
     */
    public Object getLock(String key) {
        // Fast path without a lock. The re-check under lockMap makes sure two threads never get
        // different lock objects for the same key. Lock objects are never removed.
        Object lock = lockMap.get(key);
        if (lock != null) {
            return lock;
        }

        // Create new lock with synchronization to avoid race condition
        synchronized (lockMap) {
            lock = lockMap.get(key);
            if (lock != null) {
                return lock;
            }
            lock = new Object();
            lockMap.put(key, lock);
            return lock;
        }
    }

    /**
     * Builds a cache key from the user key and backup set ID.
     *
     * @param key the user key
     * @param sBackupSetID the backup set ID
     * @return a composite key for caching
     */
    public String buildKey(String key, String sBackupSetID) {
        // Example: key "u1" with backup set "42" gives "42_u1".
        return sBackupSetID + "_" + key;
    }

    /**
     * Retrieves a cached scheduler if available and still fresh.
     *
     * <p>Cache entries are valid for 60 seconds.</p>
     *
     * @param cacheKey the cache key to look up
     * @return the cached scheduler, or null if not found or expired
     */
    public ProjectInfo getCachedScheduler(String cacheKey) {
        ScheduleCacheEntry entry = cachedSchedulers.get(cacheKey);
        // Expired entries stay in the map until they are overwritten or setSchedulers clears the
        // cache.
        return entry != null && entry.isFresh() ? entry.scheduler : null;
    }

    /**
     * Caches a scheduler for the given cache key.
     *
     * @param cacheKey the cache key
     * @param scheduler the scheduler to cache
     */
    public void cacheScheduler(String cacheKey, ProjectInfo scheduler) {
        cachedSchedulers.put(cacheKey, new ScheduleCacheEntry(scheduler));
    }

    /**
     * Checks if a scheduler matches the given user key.
     *
     * @param userSch the scheduler to check
     * @param key the key to match against
     * @param bIsUserIDAsKey whether the key is the user ID
     * @return true if the scheduler matches the key, false otherwise
     */
    protected boolean matchesScheduler(UserScheduler userSch, String key, boolean bIsUserIDAsKey) {
        String schedKey = getSchedulerKey(userSch.getProfileHost(), bIsUserIDAsKey);
        // key must be non-null, because equals is called on it.
        return key.equals(schedKey);
    }

    /**
     * Finds a scheduler by key and optional backup set ID.
     *
     * @param key the user key to find
     * @param sBackupSetID the backup set ID, or null for any
     * @param bIsUserIDAsKey whether the key is the user ID
     * @return the matching scheduler, or null if not found
     */
    private ProjectInfo findScheduler(String key, String sBackupSetID, boolean bIsUserIDAsKey) {
        UserScheduler userSch = findUserScheduler(key, sBackupSetID, bIsUserIDAsKey);
        return userSch == null ? null : userSch.getProfileHost();
    }

    /**
     * Finds a UserScheduler instance by key and optional backup set ID.
     *
     * <p>Waits until the schedulers have been set. A scheduler whose backup set has a
     * valid encryption key is preferred; otherwise the first scheduler containing
     * the backup set is returned.</p>
     *
     * @param key the user key to find
     * @param sBackupSetID the backup set ID, or null for any
     * @param bIsUserIDAsKey whether the key is the user ID
     * @return the matching UserScheduler, or null if not found
     */
    public UserScheduler findUserScheduler(String key, String sBackupSetID, boolean bIsUserIDAsKey) {
        logIfDebug("[ScheduleJobController] getUserSchedulerToRun = " + key +", backup set = " + sBackupSetID +", bIsUserIDAsKey = " + bIsUserIDAsKey);

        waitUntilReady(); // Wait for schedulers to be set

        logIfDebug("[ScheduleJobController] Ready in getUserSchedulerToRun = " + key +", backup set = " + sBackupSetID +", bIsUserIDAsKey = " + bIsUserIDAsKey);

        // Get user scheduler which is match to the backup set ID.
        boolean isSameBackupSetRun = true;
        UserScheduler result = null;
        synchronized (schedulers) {
            for (SchedulerThread<UserScheduler> schThread : schedulers) {

                UserScheduler usrSch = schThread.getJob();
                if (usrSch != null && matchesScheduler(usrSch, key, bIsUserIDAsKey)) {

                    // If no backup set to filter, return first user scheduler
                    if (sBackupSetID == null) {
                        result = usrSch;
                        break;
                    }

                    // Found user scheduler for the user, check whether it has the backup set
                    BackupSet bUprf = usrSch.getUserProfile().getBackupSet(sBackupSetID);
                    if (bUprf == null) {
                        logIfDebug("[ScheduleJobController] " +sBackupSetID +" is not in profile. usrSch.getUserProfile() = " + usrSch.getUserProfile().getFile());
                        continue;
                    }

                    // The first scheduler that contains the backup set is kept as a fallback, in
                    // case none has a valid encryption key.
                    if (result == null) {
                        // Store the user scheduler for either later case to use
                        // (user is found and its backup set is found)
                        // (user is found but its encryption key is not valid)
                        result = usrSch;
                    }

                    boolean hasBackupSetEncryptionKeyException = false;
                    try {
                        // Only EncryptionKeyException is caught here. Any other exception from
                        // validation propagates to the caller.
                        bUprf.validateEncryptionKey(false);
                    } catch (com.ixdaria.obx.cxp.cloud.BackupSet.EncryptionKeyException e) {
                        hasBackupSetEncryptionKeyException = true;
                        logIfDebug("[ScheduleJobController] " +sBackupSetID +" encrypt key exception. " + ErrorUtil.format(e, true));
                    }

                    // The first scheduler whose encryption key validates replaces the fallback and
                    // ends the search.
                    if (hasBackupSetEncryptionKeyException == false) {
                        // Store the user scheduler for the case: (user is found and its backup set is found && has correct encryption keys)
                        result = usrSch;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public void setLogger(FileLogger logger) {
        this.logger = logger;
    }

    private void logIfDebug(String s) {
        // Debug messages are written only when JobSubmitter.debug is true and a logger has been
        // set.
        if (JobSubmitter.debug == false) {
            return;
        }
        log(s);
    }
    private void log(String s) {
        if (logger == null) {
            return;
        }
        logger.log(s);
    }
}
