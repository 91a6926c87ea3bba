package com.ixdaria.gwsbackup;

import com.ixdaria.core.ProjectInfo;

/**
 * Cache entry for storing a scheduler with its creation time.
 *
 * <p>Used by {@link ScheduleJobController}; an entry is valid for 60 seconds.</p>
 *
 * @see ScheduleJobController
 */
class ScheduleCacheEntry {

    final ProjectInfo scheduler;
    private final long createdAt;

    /**
     * Creates a cache entry for the given scheduler at the current time.
     *
     * @param scheduler the scheduler to cache
     */
    public ScheduleCacheEntry(ProjectInfo scheduler) {
        this.scheduler = scheduler;
        // Uses wall-clock time, so moving the system clock can lengthen or shorten the 60-second
        // freshness window.
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Checks if this cache entry is still fresh.
     *
     * <p>An entry is fresh if at most 60,000 milliseconds have elapsed since creation.</p>
     *
     * @return true if the entry is within the TTL, false if it has expired
     */
    public boolean isFresh() {
        // Cache valid for 60 seconds
        return System.currentTimeMillis() - createdAt <= 60 * 1000;
    }
}
