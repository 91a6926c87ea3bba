/*
 * Checks BackupActionFactory, which reads a backup set, picks a task class from the set's type and
 * runs the backup through a BfsHandler engine. It runs one task per destination, or only the
 * destination named. For a file set it first stops a running CDP job through the job's IPC folder.
 * An engine failure ends the task as COMPLETED_WITH_ERROR with the exception's message, and an
 * unknown set type throws ActionException. The last test runs the real file handler end to end.
 */
package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.util.ActionTask;
import com.ixdaria.cloudbacko.CdpIpcClient;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.core.action.ActionException;
import com.ixdaria.obcs.FileBackupHandler;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.rpt.AbstractReport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

public class BackupActionFactoryTest
{
	/**
	 * JSON for one set with two destinations, d1 and d2. extra is spliced in before the
	 * destination list and must start with a comma when it is not empty.
	 */
	private static String set(String id, String type, String extra)
	{
		return "{\"id\":\"" + id + "\",\"name\":\"Set " + id + "\",\"type\":\"" + type + "\"" + extra
				+ ",\"destinations\":[{\"id\":\"d1\",\"name\":\"Local\"},{\"id\":\"d2\",\"name\":\"Other\"}]}";
	}

	private static ProjectInfo project(Path home) throws Exception
	{
		Path user = home.resolve("user");
		Files.createDirectories(user.resolve("config"));
		// The five sets are a file set, a MySQL set, a SQL Server set with backup mode "1", a
		// Hyper-V virtualization set and an unknown type.
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"backupSets\":[" + set("s1", "FILE", "") + ","
				+ set("s2", "MySQL", "") + "," + set("s3", "Microsoft SQL Server", ",\"mssqlBackupMode\":\"1\"") + ","
				+ set("s4", "Microsoft Windows Virtualization", ",\"applicationVersion\":\"Microsoft Hyper-V Server R2\"") + ","
				+ set("s5", "Some Other Type", "") + "]}");
		return new ProjectInfo(home.toString(), user.toString());
	}

	@Test
	void fileBackupStopsTheRunningCdpJobThenBacksUpToEachDestination(@TempDir Path home) throws Exception
	{
		ProjectInfo pi = project(home);
		BackupSet set = pi.getUserProfile().getBackupSet("s1");
		// The job folder name is built from the set type, set name, action and CDP. The factory
		// writes its stop request into this folder.
		File job = new File(pi.getBackupSetIpcHome("s1"), CdpIpcClient.getJobName("FILE", "Set s1", "BACKUP", "CDP"));
		job.mkdirs();
		File running = new File(job, "running");
		running.createNewFile();
		// Stands in for the CDP job: it spins until a stop file appears, then removes its running
		// marker.
		Thread cdp = new Thread(() -> {
			while (!new File(job, "stop").exists())
				Thread.onSpinWait();
			running.delete();
		});
		cdp.start();

		List<String> calls = new CopyOnWriteArrayList<>();
		// Records whether the running marker still existed at each engine call, along with the
		// arguments. A false value shows that the factory waited for the CDP job to stop.
		BfsHandler engine = (s, d, sourceType, type, e) -> calls.add(running.exists() + " " + s.getID() + " " + d.getID() + " " + sourceType + " " + type + " " + e.getDestinationID());
		// A null destination id means every destination of the set.
		List<ActionTask> tasks = new BackupActionFactory(engine, set, null, "Manual", null, "sch1", null).run();

		// There is one call per destination, in list order, and each comes after the CDP job has
		// stopped.
		assertEquals(List.of("false s1 d1 FILE Manual d1", "false s1 d2 FILE Manual d2"), calls);
		assertEquals(2, tasks.size());
		assertInstanceOf(FileBackupTask.class, tasks.get(0));
		assertEquals(AbstractReport.Status.COMPLETED, tasks.get(1).getStatus());

		calls.clear();
		// A CDP run passes type CDP to the engine, and the running marker is already gone by now.
		new BackupActionFactory(engine, set, null, "CDP", null, "sch1", null).run();
		assertEquals("false s1 d1 FILE CDP d1", calls.get(0));
	}

	@Test
	void sourceTypePicksTheTaskAndAFailingEngineEndsItWithError(@TempDir Path home) throws Exception
	{
		ProjectInfo pi = project(home);
		BfsHandler failing = (s, d, sourceType, type, e) -> {
			throw new IllegalStateException(sourceType + " engine not reachable");
		};
		// Destination d2 is named, so only one task runs.
		List<ActionTask> mysql = new BackupActionFactory(failing, pi.getUserProfile().getBackupSet("s2"), "d2", "Manual", null, null, null).run();
		assertEquals(1, mysql.size());
		assertInstanceOf(MySqlBackupTask.class, mysql.get(0));
		assertEquals(AbstractReport.Status.COMPLETED_WITH_ERROR, mysql.get(0).getStatus());
		// The engine's exception message becomes the task's message.
		assertEquals("MySQL engine not reachable", mysql.get(0).getMessage());

		// A SQL Server set with mode "1" selects the VDI task.
		assertInstanceOf(MssqlVdiBackupTask.class, new BackupActionFactory(failing, pi.getUserProfile().getBackupSet("s3"), "d1", "Manual", null, null, null).run().get(0));
		assertInstanceOf(VirtualizationBackupTask.class, new BackupActionFactory(failing, pi.getUserProfile().getBackupSet("s4"), "d1", "Manual", null, null, null).run().get(0));
		// For an unknown type, run throws instead of returning tasks.
		assertThrows(ActionException.class, () -> new BackupActionFactory(failing, pi.getUserProfile().getBackupSet("s5"), null, "Manual", null, null, null).run());
	}

	@Test
	void fileSetIsBackedUpByTheFileCommandToItsLocalDestination(@TempDir Path home) throws Exception
	{
		Path src = Files.createDirectories(home.resolve("src"));
		Files.writeString(src.resolve("a.txt"), "alpha");
		BackupSet set = new BackupSet();
		set.setID("7");
		set.setName("Docs");
		set.setType("FILE");
		set.setWorkingDir(home.resolve("work").toString());
		set.setProjectInfo(new ProjectInfo(home.toString(), home.resolve("user").toString()));
		set.getSelectedSourceList().add(src.resolve("a.txt").toString());
		// A missing source file is included, so the backup can only finish with errors.
		set.getSelectedSourceList().add(src.resolve("gone.txt").toString());
		LocalDestination d = new LocalDestination();
		d.setID("d1");
		d.setName("Local");
		d.setTopDir(home.resolve("dest").toString());
		set.getDestinationList().add(d);

		List<ActionTask> tasks = new BackupActionFactory(new FileBackupHandler(), set, null, "Manual", null, null, null).run();

		assertInstanceOf(FileBackupTask.class, tasks.get(0));
		// a.txt is read back from the destination by set id and source path, and its content must
		// match.
		assertEquals("alpha", com.ixdaria.cloudbacko.DaemonBackupRestoreTest.read(home.resolve("dest").toFile(), "7", src.resolve("a.txt").toString()));
		// The status is COMPLETED_WITH_ERROR because of the missing file, and the task message is
		// shown if the assertion fails.
		assertEquals(AbstractReport.Status.COMPLETED_WITH_ERROR, tasks.get(0).getStatus(), tasks.get(0).getMessage());
	}
}
