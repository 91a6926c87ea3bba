package com.ixdaria.obc.core.idlebkp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.event.BackupSetEvent;

/**
 * Job C14, idle-backup monitor: it lets CDP uploads go only while the computer's activity (read
 * from the activity stand-in) stays under the set's thresholds for the whole window.
 */
class ActivityConsoleTest
{
	@TempDir
	File tmp;

	private File figures;

	@AfterEach
	void clear()
	{
		System.clearProperty("stubs.cdp.activity");
	}

	@Test
	void turnsActiveWhileTheComputerIsIdleAndBackWhenBusy() throws Exception
	{
		figures = new File(tmp, "activity");
		report("90 0 7");
		System.setProperty("stubs.cdp.activity", figures.getPath());
		// CPU at most 20 % over a 1 s window, sampled every 50 ms; network and disk not checked
		ActivityConsole console = new ActivityConsole("#1001", 0.05, true, 20, 1, false, 0, 1, false, 1, new BackupSetEvent());
		try
		{
			Thread.sleep(1500);
			assertTrue(!console.isActive(), "busy");
			report("5 0 7");
			waitUntil(console::isActive);
			report("60 0 7");
			waitUntil(() -> !console.isActive());
		}
		finally
		{
			console.stop();
		}
	}

	/** What the activity stand-in reports: CPU use in percent, network bytes a second, disk counter. */
	private void report(String cpuNetworkDisk) throws Exception
	{
		File next = new File(tmp, "next");
		Files.writeString(next.toPath(), cpuNetworkDisk);
		Files.move(next.toPath(), figures.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
}
