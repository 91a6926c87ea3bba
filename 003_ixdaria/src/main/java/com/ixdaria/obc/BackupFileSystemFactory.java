/*
 * Hands out backup sets opened through one ResourceMonitor per parent directory of the user home,
 * with each monitor running on its own thread. getBFS checks the set ID, finds or creates the
 * monitor for the home's parent and asks it to open the set, all under the cache lock. releaseBFS
 * returns the set to its monitor under the same lock and, once the monitor has no open sets, stops
 * it and drops it from the cache, so each set taken here should be released here for that count to
 * reach zero.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.CorruptedIndexEvent;
import com.ixdaria.afc.event.GeneralEvent;
import java.io.File;
import java.text.MessageFormat;

public class BackupFileSystemFactory
{
	/**
	 * Read once at class load; only the text true, in any letter case, turns on debug events.
	 */
	private static final String debugProperty = System.getProperty("com.ixdaria.afc.bfs.AccessManager.debug");
	private static final boolean debugEnabled = "true".equalsIgnoreCase(debugProperty);

	/**
	 * Monitor threads go into this group, which the constructor lets run at max priority.
	 */
	private final ThreadGroup threadGroup = new ThreadGroup("[AccessManager.ThreadGroup@" + Integer.toHexString(hashCode()) + "]");
	/**
	 * Maps a parent directory's absolute path to its ResourceMonitor, and the map itself is the
	 * lock shared by getBFS and releaseBFS.
	 */
	private final LruMap cache;
	/**
	 * Once true, getBFS throws and releaseBFS does nothing.
	 */
	private volatile boolean stopped = false;

	private final BackupHandler storage;
	private final boolean exclusive;

	{
		cache = new UnboundedLruMap(16);
	}

	public BackupFileSystemFactory(BackupHandler storage, boolean bExclusive)
	{
		this.storage = storage;
		exclusive = bExclusive;
		threadGroup.setMaxPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * Creates a fresh set with this factory's storage handler and exclusive flag.
	 */
	protected BackupSetBasic newBFS(String sUserHome, String sBackupSetID, String sBackupSetName, String sAccessMode, GeneralEvent evt)
		throws BfsAccessException, DbIoException
	{
		return new BackupSetBasic(sUserHome, sBackupSetID, sBackupSetName, exclusive, storage, sAccessMode, evt);
	}

	public BackupSetBasic getBFS(String sUserHome, String sBackupSetID, String sBackupSetName, String sAccessMode, GeneralEvent evt)
		throws BfsException, DbIoException, InterruptedException
	{
		// Opens with no job, not exclusive and without a corrupted-index listener.
		return getBFS(sUserHome, sBackupSetID, sBackupSetName, sAccessMode, evt, null, false, null);
	}

	public BackupSetBasic getBFS(String sUserHome, String sBackupSetID, String sBackupSetName, String sAccessMode, GeneralEvent evt, String sBackupJob, boolean bExclusive, CorruptedIndexEvent evtCorruptedIdx)
		throws BfsException, DbIoException, InterruptedException
	{
		if (stopped)
		{
			throw new BfsException("AccessManager has been stopped already");
		}

		if (debugEnabled)
		{
			String s = "[AccessManager.getBFS] sUserHome={0} sBackupSetID={1} sBackupSetName={2} sAccessMode={3} sBackupJob={4} bExclusive={5}";
			evt.fireDebugEvent(MessageFormat.format(s, sUserHome, sBackupSetID, sBackupSetName, sAccessMode, sBackupJob, new Boolean(bExclusive)));
		}

		try
		{
			// The ID must parse as a long: "42" passes, while "abc" ends in BfsException before
			// any monitor work.
			Long.parseLong(sBackupSetID);
		}
		catch (NumberFormatException nfe)
		{
			throw new BfsException("[AccessManager.getBFS] Invalid Backup Set ID \"" + sBackupSetID + "\"", nfe);
		}

		BackupSetBasic bs;
		String sCanonicalRoot = null;
		File f = new File(sUserHome);
		File parent = f.getParentFile();

		// Monitors are keyed by the parent's absolute path, so the homes /u/a and /u/b share the
		// monitor for /u.
		sCanonicalRoot = parent.getAbsolutePath();
		synchronized (cache)
		{
			if (BackupConstants.DEBUG_BSET && BackupConstants.DEBUG_BSET_ID.equals(sBackupSetID))
			{
				evt.fireSystemInfoEvent("[AccessManager.getBFS] Start synchronized block");
			}

			ResourceMonitor rm = (ResourceMonitor) cache.get(sCanonicalRoot);
			if (rm == null)
			{
				if (BackupConstants.DEBUG_BSET && BackupConstants.DEBUG_BSET_ID.equals(sBackupSetID))
				{
					evt.fireSystemInfoEvent("[AccessManager.getBFS] Resource monitor does not exist.");
				}
				if (evtCorruptedIdx != null)
				{
					rm = new ResourceMonitor(this, sCanonicalRoot, evt, evtCorruptedIdx);
				}
				else
				{
					rm = new ResourceMonitor(this, sCanonicalRoot, evt, null);
				}
				cache.put(sCanonicalRoot, rm);
				String sName = "[ResourceMonitor@" + Integer.toHexString(rm.hashCode()) + '(' + sCanonicalRoot + ")]";
				// Each new monitor runs on its own thread in the factory's group at max priority,
				// and later requests for the same parent reuse it.
				Thread t = new Thread(threadGroup, rm, sName);
				t.setPriority(Thread.MAX_PRIORITY);
				t.start();
				if (debugEnabled)
				{
					String s = "[AccessManager.getBFS] Starting thread, {0}";
					evt.fireDebugEvent(MessageFormat.format(s, sName));
				}
			}
			else if (BackupConstants.DEBUG_BSET && BackupConstants.DEBUG_BSET_ID.equals(sBackupSetID))
			{
				evt.fireSystemInfoEvent("[AccessManager.getBFS] Resource monitor already exists. " + rm);
			}

			// Opened inside the lock so a release cannot drop the monitor between the lookup and
			// the open.
			// the monitor holds the parent; the set's home is named by its last part under it
			bs = rm.getBFS(f.getName(), sBackupSetID, sBackupSetName, sAccessMode, sBackupJob, bExclusive);

			if (BackupConstants.DEBUG_BSET && BackupConstants.DEBUG_BSET_ID.equals(sBackupSetID))
			{
				evt.fireSystemInfoEvent("[AccessManager.getBFS] End synchronized block");
			}
		}

		return bs;
	}

	public void releaseBFS(BackupSetBasic bs)
		throws BfsException
	{
		// Releases with no job, not exclusive and without forcing.
		releaseBFS(bs, null, false);
	}

	public void releaseBFS(BackupSetBasic bs, String sBackupJob, boolean bExclusive)
		throws BfsException
	{
		releaseBFS(bs, sBackupJob, bExclusive, false);
	}

	public void releaseBFS(BackupSetBasic bs, String sBackupJob, boolean bExclusive, boolean bForce)
		throws BfsException
	{
		if (debugEnabled)
		{
			String s = "[AccessManager.releaseBFS] bs={0} sBackupJob={1} bExclusive={2}";
			bs.getEventSender().fireDebugEvent(MessageFormat.format(s, bs, sBackupJob, new Boolean(bExclusive)));
		}
		synchronized (cache)
		{
			if (bs != null && BackupConstants.DEBUG_BSET && BackupConstants.DEBUG_BSET_ID.equals(bs.getBackupSetId()))
			{
				bs.getEventSender().fireSystemInfoEvent("[AccessManager.releaseBFS] Start synchronized block");
			}
			// After a stop, the release is skipped without error.
			if (stopped)
			{
				return;
			}

			// Looks up the monitor by the parent of the set's home; if none is cached, nothing is
			// released.
			String root = bs.getHomeDir().getParent();
			ResourceMonitor rm = (ResourceMonitor) cache.get(root);
			if (rm == null)
			{
				return;
			}
			// When this release leaves the monitor with no open sets, the monitor is stopped and
			// removed, so the next getBFS for that parent starts a new monitor and thread.
			rm.releaseBFS(bs, sBackupJob, bForce);
			if (rm.getOpenedBfsCount() == 0)
			{
				rm.postStop();
				cache.remove(root);
				if (bs != null && BackupConstants.DEBUG_BSET && BackupConstants.DEBUG_BSET_ID.equals(bs.getBackupSetId()))
				{
					bs.getEventSender().fireSystemInfoEvent("[AccessManager.releaseBFS] Removed user home from cache, rmCache = " + cache.get(root));
				}
			}
			if (bs != null && BackupConstants.DEBUG_BSET && BackupConstants.DEBUG_BSET_ID.equals(bs.getBackupSetId()))
			{
				bs.getEventSender().fireSystemInfoEvent("[AccessManager.releaseBFS] End synchronized block");
			}
		}
	}

}
