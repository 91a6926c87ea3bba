package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IpcThreadTest
{
	@TempDir
	File tmp;
	File ipcHome;

	/** The IPC home sits in the temp folder as in a work folder: IpcThread opens up its parent too. */
	@BeforeEach
	void ipcHome()
	{
		ipcHome = new File(tmp, "ipc/BackupSet/1001");
		ipcHome.mkdirs();
	}

	@Test
	void aStopFileStopsTheRunningJob() throws Exception
	{
		final String[] stopped = { null };
		IpcThread ipc = new IpcThread("[Thread][IpcThreadTest]", ipcHome, "running", null)
		{
			protected void onStopped()
			{
				try
				{
					stopped[0] = readStoppedStatus();
				}
				catch (Exception e)
				{
					stopped[0] = e.toString();
				}
			}
		};
		// a stop file left by an earlier job does not stop this one
		Files.writeString(new File(ipcHome, "stop").toPath(), "OLD\n");
		ipc.start();
		for (int i = 0; i < 50 && !ipc.getRunningFile().exists(); i++)
			Thread.sleep(100);
		assertTrue(ipc.isRunning2());
		assertEquals("running", ipc.readRunningStatus());
		assertFalse(new File(ipcHome, "stop").exists());

		// the scheduler asks the job to stop
		new IpcLock(new File(ipcHome, "stop")).write("SCHEDULER");
		ipc.join(10000);
		assertFalse(ipc.isAlive());
		assertEquals("SCHEDULER", stopped[0]);
		assertFalse(ipc.getRunningFile().exists());
		assertFalse(ipc.isRunning2());
	}

	@Test
	void aRunningFileNotRewrittenForAMinuteIsNoLongerActive() throws Exception
	{
		File f = new File(ipcHome, "running");
		IpcLock lock = new IpcLock(f, 61000L);
		lock.write("running");
		assertTrue(lock.isActive());
		assertTrue(f.setLastModified(System.currentTimeMillis() - 62000L));
		assertFalse(lock.isActive());
		lock.touch();
		assertTrue(lock.isActive());
		lock.release();
		assertFalse(f.exists());
	}
}
