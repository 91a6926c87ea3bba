package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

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
 * A Hyper-V VM's files restored through the Run Direct file set, its disk served from the backup
 * data, and the Run Direct redirector stopping at its driver check on a host without the driver.
 */
class RunDirectHyperVRestoreTest
{
	final List<String> log = new ArrayList<String>();

	final RestoreJobControl ctl = new RestoreJobControl(new RestoreJobControl.Listener()
	{
		public void logInfo(String m) { log.add(m); }

		public void logError(String m) { log.add(m); }

		public void postMessage(String m, String d, int t) { log.add(m); }
	});

	@Test
	void restoresDiskServesItAndStopsAtTheHosts(@TempDir File dir) throws Exception
	{
		assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		byte[] bytes = "virtual-disk-data".getBytes();
		File data = new File(dir, "disk.vhdx");
		Files.write(data.toPath(), bytes);
		File out = new File(dir, "out");
		String path = "C:\\VMs\\vm1\\disk.vhdx";
		CloudHyperVFileSet set = new CloudHyperVFileSet(ctl, new DownloadFileSet(data, 3), new File(out, "vm1/disk.vhdx"), "C:\\VMs\\", null, null, "vm1", "", true);
		assertTrue(set.isVirtualDisk());

		// the disk is written by a Run Direct task; the VM's registration with Hyper-V (a host) then fails
		Throwable e = assertThrows(Throwable.class, () -> set.restore(List.of(new RestoreFile(path, bytes.length, 0, data)), null, out));
		assertArrayEquals(bytes, Files.readAllBytes(new File(out, "vm1/disk.vhdx").toPath()));
		assertTrue(e.getMessage().startsWith("[CloudHyperVFileSet.postRestore] Unexpected error. Failed to register VM 'vm1'"), e.getMessage());

		// while it runs from the backup, the VM's disk at its own place (the backup path, whatever the prefix) is read from the backup data
		String local = new File(dir, "vm1/disk.vhdx").getPath();
		CloudHyperVFileSet direct = new CloudHyperVFileSet(ctl, new DownloadFileSet(data, 3), new File(local), dir.getPath() + File.separator, null, null, "vm1", "", true);
		VmInstance vm = new VmInstance("id1", "vm1", direct, List.of(new RestoreFile(local, bytes.length, 0, data)));
		vm.createRedirectFiles(ctl);
		assertEquals(local, vm.getRedirectFiles().get(0).getPath());
		byte[] buf = new byte[7];
		assertEquals(7, vm.getRedirectFiles().get(0).read(8, 7, buf));
		assertEquals("disk-da", new String(buf));
		assertTrue(new File(local).isFile());

		// data older than IFDv3 can't be run directly
		CloudHyperVFileSet old = new CloudHyperVFileSet(ctl, new DownloadFileSet(data, 2), data, "", null, null, "vm1", "", true);
		assertEquals(com.ixdaria.obx.core.ObxRes.messages.getMessage("REQUEST_DATA_MIGRATE"), assertThrows(Exception.class, () -> old.createVirtualDiskEntry(new RestoreFile(path, 1, 0, data))).getMessage());

		// the redirector needs the Windows filter driver and its native library
		Exception d = assertThrows(Exception.class, () -> RunDirectRedirector.initDriver(dir.getPath()));
		assertTrue(d.getMessage().contains(new File(dir, "bin/InstallFSRedirector.bat").getPath()) && d.getMessage().contains("FSRedirector.sys"), d.getMessage());
		Exception r = assertThrows(RuntimeException.class, () -> new RunDirectRedirector(null, new RunDirectConfig(dir, out)));
		assertTrue(r.getMessage().endsWith("does not support Hyper-V Run Direct!"), r.getMessage());
	}
}
