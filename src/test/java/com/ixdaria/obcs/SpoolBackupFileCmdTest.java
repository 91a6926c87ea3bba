/*
 * Runs SpoolBackupFileCmd from start to finish, both times with a file manager supplied by
 * overriding createFileManager. The first test backs up to a local destination folder and checks
 * the report counts, the stored file contents, the removal of the destination's spool area, and
 * the index and report files. The second creates one user on a local backup server, then runs the
 * same set with the right password and then a wrong one. It checks the stored data after the first
 * run and an error count after the second.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.backup.file.SpoolFileManager;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.rpt.AbstractReport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class SpoolBackupFileCmdTest
{
	@TempDir
	File tmp;

	@Test
	void spooledFileBackupReachesLocalDestinationAndCleansSpoolArea() throws Exception
	{
		File src = new File(tmp, "src/data");
		new File(src, "sub").mkdirs();
		Files.writeString(new File(src, "a.txt").toPath(), "alpha");
		Files.writeString(new File(src, "sub/b.txt").toPath(), "beta");
		File work = new File(tmp, "work");
		File dest = new File(tmp, "dest");

		BackupSet bs = new BackupSet();
		bs.setID("1001");
		bs.setName("Spooled");
		bs.setWorkingDir(work.getPath());
		bs.getSelectedSourceList().add("FILE\t" + src.getPath());
		// A source path that does not exist is listed as well; the run still completes and counts
		// only the two real files.
		bs.getSelectedSourceList().add("FILE\t" + new File(tmp, "gone").getPath());
		bs.setProjectInfo(new ProjectInfo(tmp.getPath(), new File(tmp, "home").getPath()));
		LocalDestination d = new LocalDestination();
		d.setID("77");
		d.setName("Local");
		d.setTopDir(dest.getPath());

		// The anonymous subclass builds the file manager from the command's own backupSet,
		// destination and backupTime fields.
		SpoolBackupFileCmd<SpoolFileManager> cmd = new SpoolBackupFileCmd<SpoolFileManager>(bs, "77", null, new BackupSetEvent(), "1001", new BackupConfig("1001", "Manual"), d)
		{
			@Override
			protected SpoolFileManager createFileManager()
			{
				return new SpoolFileManager(backupSet, destination, backupTime);
			}
		};
		cmd.run();

		BackupReport r = cmd.getBackupReport();
		assertEquals(AbstractReport.Status.COMPLETED, r.status);
		assertEquals(2, r.getFileCount());
		// Files are stored under the source path as mapped by SpoolFileManager.relative, so the
		// expected paths are built the same way.
		String rel = SpoolFileManager.relative(src.getPath());
		assertEquals("alpha", com.ixdaria.cloudbacko.DaemonBackupRestoreTest.read(dest, "1001", rel + "/a.txt"));
		assertEquals("beta", com.ixdaria.cloudbacko.DaemonBackupRestoreTest.read(dest, "1001", rel + "/sub/b.txt"));
		// The spool area for destination 77 under the working folder is gone once the run ends.
		assertFalse(new File(work, "1001/SpoolArea/77").exists());
		// The index has two lines, the same as the number of files backed up.
		assertEquals(2, Files.readAllLines(new File(work, "1001/index.txt").toPath()).size());
		assertTrue(new File(r.getReportFile()).isFile());
	}

	@Test
	void spooledFileBackupReachesBackupServerAndWrongPasswordFailsEachFile() throws Exception
	{
		File src = new File(tmp, "src");
		src.mkdirs();
		Files.writeString(new File(src, "c.txt").toPath(), "gamma");
		stubs.obs.ObsServer obs = new stubs.obs.ObsServer(new File(tmp, "obs"));
		assertTrue(obs.getStore().createUser("alice", "pw", new java.util.HashMap<>()));
		int port = obs.start(0);
		try
		{
			// Both runs share the working folder and the server; the correct password runs first,
			// so the server holds exactly one job when it is checked.
			for (String pw : new String[] { "pw", "bad" })
			{
				BackupSet bs = new BackupSet();
				bs.setID("s1");
				bs.setName("Spooled");
				bs.setWorkingDir(new File(tmp, "work").getPath());
				bs.getSelectedSourceList().add("FILE\t" + src.getPath());
				bs.setProjectInfo(new ProjectInfo(tmp.getPath(), new File(tmp, "home").getPath()));
				com.ixdaria.obx.cxp.cloud.ServerDestination d = new com.ixdaria.obx.cxp.cloud.ServerDestination();
				d.setID("obs");
				d.setName("Server");
				d.setUrl("http://127.0.0.1:" + port);
				d.setLoginName("alice");
				d.setPassword(pw);
				SpoolBackupFileCmd<SpoolFileManager> cmd = new SpoolBackupFileCmd<SpoolFileManager>(bs, "obs", null, new BackupSetEvent(), "s1", new BackupConfig("s1", "Manual"), d)
				{
					@Override
					protected SpoolFileManager createFileManager()
					{
						return new SpoolFileManager(backupSet, destination, backupTime);
					}
				};
				cmd.run();
				BackupReport r = cmd.getBackupReport();
				if ("pw".equals(pw))
				{
					assertEquals(AbstractReport.Status.COMPLETED, r.status);
					java.util.List<String> jobs = obs.getStore().jobs("alice", "s1");
					assertEquals(1, jobs.size());
					// On the server a file's name is a slash followed by the relative source path.
					String name = "/" + SpoolFileManager.relative(src.getPath()) + "/c.txt";
					assertEquals("gamma", new String(obs.getStore().fileData("alice", "s1", jobs.get(0), name)));
				}
				else
				{
					assertEquals(AbstractReport.Status.COMPLETED_WITH_ERROR, r.status);
					assertEquals(1, r.getErrorCount());
					// With the wrong password the single file counts as an error rather than as
					// backed up, and the run ends as completed with error instead of throwing.
					assertEquals(0, r.getFileCount());
				}
			}
		}
		finally
		{
			// Stopping the server in finally frees its port even when an assertion fails.
			obs.stop();
		}
	}
}
