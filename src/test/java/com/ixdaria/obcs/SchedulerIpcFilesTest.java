package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scheduler's instance lock: a running file kept fresh means another scheduler runs; one left
 * by a dead scheduler goes stale after 65 seconds; a stop file is a stop request.
 */
class SchedulerIpcFilesTest
{
	@TempDir
	File home;

	@Test
	void runningFileAgesOutAndStopFileRequestsStop() throws Exception
	{
		SchedulerIpcFiles lock = new SchedulerIpcFiles(home);
		assertFalse(lock.isRunning());

		lock.resetLocks();
		File running = lock.getRunningFile();
		assertTrue(running.exists());
		assertTrue(lock.isRunning());

		running.setLastModified(System.currentTimeMillis() - 66000);
		assertFalse(lock.isRunning());
		lock.releaseRunning();
		assertTrue(lock.isRunning());

		assertFalse(lock.isStopRequested());
		new File(home, "ipc/Scheduler/stop").createNewFile();
		assertTrue(lock.isStopRequested());
		lock.requestStop();
		lock.markRunning();
		assertFalse(lock.isStopRequested());
		assertFalse(running.exists());
	}
}
