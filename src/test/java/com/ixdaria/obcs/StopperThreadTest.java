package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.util.Gate;

/**
 * At the end of its backup window the scheduler asks the running backup job to stop: the job's
 * stop file names the scheduler as the one who stopped it.
 */
class StopperThreadTest
{
	@TempDir
	File home;

	@Test
	void stopsRunningJobAtWindowEnd() throws Exception
	{
		AppEnvironment env = new AppEnvironment(new File(home, "app"), home);
		BackupSet2 set = new BackupSet2(env, "1001", "Docs", "FILE");
		BasicBSetScheduler scheduler = new BasicBSetScheduler(env, set, null);
		File ipc = new File(set.getIpcKey());
		ipc.mkdirs();
		Files.writeString(new File(ipc, "running").toPath(), "SCHEDULER");

		Gate gate = new Gate();
		scheduler.activeStoppers.put("job", gate);
		StopperThread stopper = new StopperThread(scheduler, 100, gate);
		stopper.start();
		stopper.join(5000);

		assertTrue(scheduler.activeStoppers.isEmpty());
		assertEquals("SCHEDULER", Files.readString(new File(ipc, "stop").toPath()));
	}
}
