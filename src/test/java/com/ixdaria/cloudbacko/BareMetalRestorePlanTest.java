/*
 * Tests the bare-metal restore planner in three settings: devices read from a fake sysfs and dev
 * tree under a temporary folder, hand-made disks with a scripted user choice, and the live device
 * scan compared with /proc/partitions. The scan's disk map feeds RestoreConfig and the planner.
 * The planner assigns the backed-up disk to a target device and picks a work-area partition, or
 * throws RestoreException from its constructor when no device is big enough.
 */
package com.ixdaria.cloudbacko;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ixdaria.afc.ChoiceItem;
import com.ixdaria.obx.ui.AdvancedConfirmController;
import com.ixdaria.obx.ui.ConfirmUi;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BareMetalRestorePlanTest
{
	static final long GIB = 1024L * 1024 * 1024;

	@TempDir
	Path tmp;

	/**
	 * Builds one backed-up disk, sda, with two partitions of one eighth and one half of its size.
	 * It is copied into a TreeMap so keys iterate in name order.
	 */
	private static Map<String, Disk> backup(long diskSize)
	{
		Disk sda = new Disk("sda", diskSize);
		sda.addPartition(new LogicalVolume("sda1", sda, diskSize / 8, "boot"));
		sda.addPartition(new LogicalVolume("sda2", sda, diskSize / 2, "root"));
		return new TreeMap<>(Map.of("sda", sda));
	}

	/**
	 * Only the temporary folder and the two disk maps vary; every other RestoreConfig argument is
	 * fixed.
	 */
	private RestoreConfig config(Map<String, Disk> image, Map<String, Disk> system)
	{
		return new RestoreConfig(new JobContext(null), Map.of(), false, false, tmp.toFile(), image, system, null, null, null, null, null, true, null, false, 0L);
	}

	private void write(String path, String text) throws Exception
	{
		Path p = tmp.resolve(path);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
	}

	@Test
	void plansBackupOntoScannedDevicesAndRefusesTooSmall() throws Exception
	{
		// sdx (20 GiB) has partition sdx1 labelled as the work area; sdy (10 GiB) is empty
		write("sys/block/sdx/size", "41943040\n");
		// Sysfs sizes count 512-byte sectors: 41943040 is 20 GiB, 2097152 is 1 GiB for sdx1, and
		// 20971520 is 10 GiB.
		write("sys/block/sdx/sdx1/partition", "1\n");
		write("sys/block/sdx/sdx1/size", "2097152\n");
		write("sys/block/sdy/size", "20971520\n");
		// loop0 is as big as sdy but must be left out of the scan, as the key assertion below
		// shows.
		write("sys/block/loop0/size", "20971520\n");
		// Builds a 512-byte MBR with a nonzero type byte in the first partition entry (offset
		// 446+4) and the 0x55 0xAA signature at 510; with it, the scan reports sdx as MBR.
		byte[] mbr = new byte[512];
		mbr[446 + 4] = (byte) 0x83;
		mbr[510] = 0x55;
		mbr[511] = (byte) 0xaa;
		Files.createDirectories(tmp.resolve("dev/disk/by-label"));
		Files.write(tmp.resolve("dev/sdx"), mbr);
		Files.write(tmp.resolve("dev/sdx1"), new byte[0]);
		// The relative link resolves from dev/disk/by-label to dev/sdx1, giving that partition the
		// BMRM_WTMP label.
		Files.createSymbolicLink(tmp.resolve("dev/disk/by-label/BMRM_WTMP"), Path.of("../../sdx1"));

		// The two-argument scan reads the given roots, so only the fake devices appear.
		Map<String, Disk> system = SystemDevices.scan(tmp.resolve("sys/block").toFile(), tmp.resolve("dev").toFile());
		assertEquals(List.of("sdx", "sdy"), List.copyOf(system.keySet()));
		assertEquals("MBR", system.get("sdx").getType());

		// an 8 GiB source goes to the smallest disk that holds it; the labelled partition is the work area
		Map<String, Disk> image = backup(8 * GIB);
		RestoreConfig options = config(image, system);
		BareMetalRestorePlan plan = new BareMetalRestorePlan(image, List.copyOf(system.values()), false, options);
		// Only the first assignment is checked, since the image holds one disk.
		DeviceAssignment assignment = plan.getAssignments().iterator().next();
		assertEquals("sdy", assignment.getTarget().getName());
		assertEquals("sdx1", plan.getWorkAreaAssignment().getTarget().getName());

		// a 30 GiB source fits no disk
		Map<String, Disk> big = backup(30 * GIB);
		// 30 GiB exceeds both sdx (20 GiB) and sdy (10 GiB), so the constructor itself throws.
		RestoreException e = assertThrows(RestoreException.class, () -> new BareMetalRestorePlan(big, List.copyOf(system.values()), false, config(big, system)));
		assertTrue(e.getMessage().contains("No valid device with enough size to restore 'sda'"), e.getMessage());
	}

	@Test
	void userUpdateMovesSourceToChosenDevice() throws Exception
	{
		// Both targets hold the 8 GiB source, and by the smallest-fit rule above sdb would be
		// chosen automatically. Ending on sdc therefore shows that the user's pick was applied.
		Disk sdb = new Disk("sdb", 20 * GIB), sdc = new Disk("sdc", 30 * GIB);
		Map<String, Disk> image = backup(8 * GIB);
		// Answers are handed out in order, one per getSelectedOption call. The final isEmpty check
		// shows the planner asked at least twice.
		Deque<AdvancedConfirmController.OPTION> answers = new ArrayDeque<>(List.of(AdvancedConfirmController.OPTION.NO, AdvancedConfirmController.OPTION.YES));
		ChoiceItem[][] shown = new ChoiceItem[1][];
		// Dynamic proxies implement the UI interfaces, and every method except the scripted ones
		// returns null.
		AdvancedConfirmController confirm = (AdvancedConfirmController) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AdvancedConfirmController.class },
			(p, m, a) -> m.getName().equals("getSelectedOption") ? answers.poll() : null);
		ConfirmUi selector = (ConfirmUi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ConfirmUi.class }, (p, m, a) -> {
			if (m.getName().equals("showChoices"))
			{
				// The third argument of showChoices is the choice array. getSelected reads it, so
				// showChoices must be called first.
				shown[0] = (ChoiceItem[]) a[2];
			}
			// pick sdc where offered, else the first choice
			return m.getName().equals("getSelected") ? Arrays.stream(shown[0]).filter(c -> c.getText().startsWith("/dev/sdc")).findFirst().orElse(shown[0][0]) : null;
		});
		RestoreConfig options = new RestoreConfig(new JobContext(null), Map.of(), false, false, tmp.toFile(), image, null, null, null, null, confirm, selector, true, null, false, 0L);
		BareMetalRestorePlan plan = new BareMetalRestorePlan(image, List.of(sdb, sdc), false, options);
		assertEquals("sdc", plan.getAssignments().iterator().next().getTarget().getName());
		assertTrue(answers.isEmpty());
	}

	@Test
	void scanMatchesProcPartitions() throws Exception
	{
		// Runs only where /proc/partitions is readable and the live scan finds disks; otherwise
		// the test is skipped, not failed.
		File proc = new File("/proc/partitions");
		assumeTrue(proc.canRead());
		Map<String, Disk> disks = SystemDevices.scan();
		assumeTrue(!disks.isEmpty());
		Map<String, Long> kib = new TreeMap<>();
		for (String line : Files.readAllLines(proc.toPath()))
		{
			// Each line splits into major, minor, size in 1 KiB blocks, and name. The header and
			// blank lines fail the length or digit check and are skipped.
			String[] f = line.trim().split("\\s+");
			if (f.length == 4 && f[2].matches("\\d+"))
			{
				kib.put(f[3], Long.parseLong(f[2]));
			}
		}
		for (Disk disk : disks.values())
		{
			// Sizes are compared in bytes, so the KiB column is multiplied by 1024; for example,
			// 1048576 blocks is 1 GiB.
			assertEquals(kib.get(disk.getName()) * 1024, disk.getSize(), disk.getName());
			for (Partition part : disk.getPartitions())
			{
				assertEquals(kib.get(part.getName()) * 1024, part.getSize(), part.getName());
			}
		}
	}
}
