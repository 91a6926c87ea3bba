/*
 * Restores Hyper-V VM files through HyperVFileSet with a RestoreJobControl whose listener discards
 * every message. The first test restores a file whose data is longer than its recorded size,
 * applies a delta and checks the result is cut to that size. The second restores a configuration
 * file below the "C:/VMs/" prefix into an alternate folder and checks that HyperVPostRestoreTask
 * finds the file there.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ixdaria.afc.delta.DeltaEntry;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.RestoreFile;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The files of a Hyper-V VM restored to an alternate folder, and the configuration file the VM is registered from.
 */
class HyperVFileSetTest
{
	/**
	 * Log and message callbacks are ignored; only the restored files are checked.
	 */
	private final RestoreJobControl ctl = new RestoreJobControl(new RestoreJobControl.Listener()
	{
		public void logInfo(String m) { }

		public void logError(String m) { }

		public void postMessage(String m, String d, int t) { }
	});

	@Test
	void fileThatShrankIsRestoredToItsRecordedSize(@TempDir File dir) throws Exception
	{
		File data = new File(dir, "vm1.vmcx");
		Files.writeString(data.toPath(), "0123456789");
		File out = new File(dir, "out");
		HyperVFileSet set = new HyperVFileSet(ctl, new DownloadFileSet(data, 3), new File(out, "vm1/vm1.vmcx"), "C:\\VMs\\", null, null);
		// One delta entry that writes "ab" at offset 0.
		ArrayList<DeltaEntry> delta = new ArrayList<DeltaEntry>(List.of(new DeltaEntry(0, "ab".getBytes())));
		// The recorded size is 4, so of the 10 data bytes only "0123" is kept.
		set.restore(List.of(new RestoreFile("C:\\VMs\\vm1\\vm1.vmcx", 4, 0, data)), List.<ArrayList>of(delta), out);
		// Applying "ab" at offset 0 to "0123" gives "ab23".
		assertEquals("ab23", Files.readString(new File(out, "vm1/vm1.vmcx").toPath()));
	}

	@Test
	void importsTheConfigFileRestoredBelowThePrefix(@TempDir File dir) throws Exception
	{
		// The test runs only on systems other than Windows.
		assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		File data = new File(dir, "data");
		Files.write(data.toPath(), "config".getBytes());
		File alt = new File(dir, "alt");
		String path = "C:/VMs/vm1/Virtual Machines/vm1.vmcx";
		// No download set and no delta are given; the 6-byte "config" data is restored below the
		// alt folder.
		new HyperVFileSet(ctl, null, new File(path), "C:/VMs/", null, null).restore(List.of(new RestoreFile(path, 6, 0, data)), null, alt);

		// The post-restore task gets the same path and prefix, plus the VM name and the alternate
		// folder, and must resolve the restored configuration file there.
		File config = new HyperVPostRestoreTask(ctl, null, new File(path), "C:/VMs/", "vm1", alt.getPath()).getConfigFile();
		assertTrue(config.isFile(), config.getPath());
	}
}
